/*
 * Request body carrying either a list of values or one value; both are untyped, so JSON numbers,
 * strings and nulls arrive as Jackson's default Java types.
 */
package webservices.application.datasets;

import java.util.ArrayList;

public class UpdateCasesModel {

    private ArrayList<Object> values;

    private Object value;

    public ArrayList<Object> getValues() {
        return this.values;
    }

    public void setValues(ArrayList<Object> values) {
        this.values = values;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
