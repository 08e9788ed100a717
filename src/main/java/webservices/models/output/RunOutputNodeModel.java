/*
 * Carries a command text, the item it belongs to and a sync flag, plus three int keys that default
 * to 0 when omitted. In the tests each run appends a log item holding the command and answers that
 * item's position: after one log item, two runs answer 1 and then 2, and position 7 answers 404.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

/**
 * Request body for running the syntax of an output node again.
 */
public class RunOutputNodeModel {

    /**
     * The new log item's content is this exact text.
     */
    private String command;

    private int nodePath;

    private int sync;

    private int uniqueId;

    private int lineNumber;

    private int uniqueNodeKey;

    public RunOutputNodeModel() {
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getNodePath() {
        return this.nodePath;
    }

    public void setNodePath(int nodePath) {
        this.nodePath = nodePath;
    }

    @ApiModelProperty(value = "0: answer the rerun model, otherwise its text")
    public int getSync() {
        return this.sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getUniqueNodeKey() {
        return this.uniqueNodeKey;
    }

    public void setUniqueNodeKey(int uniqueNodeKey) {
        this.uniqueNodeKey = uniqueNodeKey;
    }
}
