/*
 * One body serves all four operations, and each uses only some fields: copy and cut need
 * sourcePath, paste needs targetPath and actionType, and move needs both. The undo id travels here
 * as actionId, not as undoActionId as in the other output bodies. Unknown operation numbers such
 * as 9 answer 404 in the tests.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Request body for copying, cutting, pasting or moving nodes of an output.
 */
public class OperateOutputNodesModel {

    private List<Integer> sourcePath;

    /**
     * Move resolves the target against the positions before the move: from b, a, c, a, moving [0,
     * 1] after 2 gives c, b, a, a.
     */
    private int targetPath;

    private int operation;

    private int actionType;

    private String actionId;

    public OperateOutputNodesModel() {
    }

    public List<Integer> getSourcePath() {
        return this.sourcePath;
    }

    public void setSourcePath(List<Integer> sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getTargetPath() {
        return this.targetPath;
    }

    public void setTargetPath(int targetPath) {
        this.targetPath = targetPath;
    }

    @ApiModelProperty(value = "0: copy, 1: cut, 2: paste, 3: move")
    public int getOperation() {
        return this.operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    @ApiModelProperty(value = "0: before the target node, 1: after it")
    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @ApiModelProperty(value = "The undo action the change is made under")
    public String getActionId() {
        return this.actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
