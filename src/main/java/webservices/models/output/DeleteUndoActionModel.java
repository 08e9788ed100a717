package webservices.models.output;

/**
 * Request body for forgetting an undo action of an output.
 */
public class DeleteUndoActionModel {

    private String undoActionId;

    public DeleteUndoActionModel() {
    }

    public String getUndoActionId() {
        return this.undoActionId;
    }

    public void setUndoActionId(String undoActionId) {
        this.undoActionId = undoActionId;
    }
}
