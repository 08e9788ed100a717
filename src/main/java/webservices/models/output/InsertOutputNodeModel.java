/*
 * Carries a reference position with a before-or-after choice, the new item's type and content, and
 * an optional undo action id. Because nodePath and actionType are ints, leaving them out of the
 * JSON means position 0, before it. On an empty output the tests insert at 0, while position 3
 * answers 404.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

/**
 * Request body for inserting a node into an output.
 */
public class InsertOutputNodeModel {

    private int nodePath;

    private String content;

    /**
     * A null type is accepted; the item comes back with a null type and a null title.
     */
    private String nodeType;

    private int actionType;

    private String undoActionId;

    public InsertOutputNodeModel() {
    }

    @ApiModelProperty(value = "The node that the new node goes next to")
    public int getNodePath() {
        return this.nodePath;
    }

    public void setNodePath(int nodePath) {
        this.nodePath = nodePath;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    @ApiModelProperty(value = "0: before the node, 1: after it")
    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getUndoActionId() {
        return this.undoActionId;
    }

    public void setUndoActionId(String undoActionId) {
        this.undoActionId = undoActionId;
    }
}
