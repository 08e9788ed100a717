/*
 * Request body describing a display format: a type string plus an int width and an int count of
 * decimals; the ints default to 0 when left out of the JSON, and the type defaults to null.
 */
package webservices.application.datasets;

public class VariableFormatModel {

    private int decimal;

    private String type;

    private int width;

    public int getDecimal() {
        return this.decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
