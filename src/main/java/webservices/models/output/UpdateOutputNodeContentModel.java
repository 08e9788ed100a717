/*
 * Carries the new text, which of the item's two fields it replaces, and an optional undo id; the
 * target item comes from the request URL, not from this body.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

/**
 * Request body for changing the content or the title of an output node.
 */
public class UpdateOutputNodeContentModel {

    private String newContent;

    private boolean isTitle;

    private String undoActionId;

    public UpdateOutputNodeContentModel() {
    }

    public String getNewContent() {
        return this.newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    /**
     * Jackson derives the property name isTitle from getIsTitle and setIsTitle, which matches what
     * clients send; renaming either accessor renames the JSON field.
     */
    @ApiModelProperty(value = "true: the new text is the node's title, false: its content")
    public boolean getIsTitle() {
        return this.isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public String getUndoActionId() {
        return this.undoActionId;
    }

    public void setUndoActionId(String undoActionId) {
        this.undoActionId = undoActionId;
    }
}
