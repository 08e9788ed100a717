/*
 * Wraps one int count as the JSON response field variableCount; it is set once in the constructor
 * and has no setter.
 */
package webservices.application.datasets;

public class VariableCountResponseModel {

    private int variableCount;

    public VariableCountResponseModel(int variableCount) {
        this.variableCount = variableCount;
    }

    public int getVariableCount() {
        return this.variableCount;
    }
}
