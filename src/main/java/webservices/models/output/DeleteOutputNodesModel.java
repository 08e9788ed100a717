/*
 * Carries the item positions to remove and an optional undo action id. In the tests, deleting [0]
 * from items a, b leaves b, deleting from an empty output answers 404, and the id u3 joins the
 * output's undoActionIds.
 */
package webservices.models.output;

import java.util.List;

/**
 * Request body for deleting nodes of an output.
 */
public class DeleteOutputNodesModel {

    private List<Integer> nodesPath;

    private String undoActionId;

    public DeleteOutputNodesModel() {
    }

    public List<Integer> getNodesPath() {
        return this.nodesPath;
    }

    public void setNodesPath(List<Integer> nodesPath) {
        this.nodesPath = nodesPath;
    }

    public String getUndoActionId() {
        return this.undoActionId;
    }

    public void setUndoActionId(String undoActionId) {
        this.undoActionId = undoActionId;
    }
}
