/*
 * Response carrying a name, an int count and an array of VariableModel, each written by Jackson
 * under its getter's name.
 */
package webservices.application.datasets;

import webservices.models.VariableModel;

public class GetVariablesResponseModel {

    private int variableCount;

    private String name;

    private VariableModel[] variables;

    /**
     * variableCount is kept as given and is not checked against variables.length; a null array is
     * written as JSON null.
     */
    public GetVariablesResponseModel(int variableCount, String name, VariableModel[] variables) {
        this.variableCount = variableCount;
        this.name = name;
        this.variables = variables;
    }

    public int getVariableCount() {
        return this.variableCount;
    }

    public String getName() {
        return this.name;
    }

    public VariableModel[] getVariables() {
        return this.variables;
    }
}
