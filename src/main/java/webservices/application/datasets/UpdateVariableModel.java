package webservices.application.datasets;

import webservices.models.VariableModel;

/**
 * Holder pairing an old and a new VariableModel. Each setter stores the given reference, each
 * getter returns it unchanged, and both fields stay null until set.
 */
public class UpdateVariableModel {

    private VariableModel oldVariable;
    private VariableModel newVariable;

    public VariableModel getNewVariable() {
        return newVariable;
    }

    public void setNewVariable(VariableModel newVariable) {
        this.newVariable = newVariable;
    }

    public VariableModel getOldVariable() {
        return oldVariable;
    }

    public void setOldVariable(VariableModel oldVariable) {
        this.oldVariable = oldVariable;
    }
}
