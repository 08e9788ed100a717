/*
 * Request body pairing a vector of indexes with one VariableModel of attributes; both are objects,
 * so either one left out of the JSON stays null.
 */
package webservices.application.datasets;

import java.util.Vector;

import webservices.models.VariableModel;

public class MultipleVariablesModel {

    private Vector<Integer> indexes;

    private VariableModel attributes;

    public Vector<Integer> getIndexes() {
        return this.indexes;
    }

    public void setIndexes(Vector<Integer> indexes) {
        this.indexes = indexes;
    }

    public VariableModel getAttributes() {
        return this.attributes;
    }

    public void setAttributes(VariableModel attributes) {
        this.attributes = attributes;
    }
}
