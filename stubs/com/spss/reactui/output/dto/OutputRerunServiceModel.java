// Stand-in for the host's answer to running a node's syntax again: the log item added and whether
// the engine ran the command.
package com.spss.reactui.output.dto;

public class OutputRerunServiceModel {
    private String id;
    private int nodePath;
    private String command;
    private boolean success;

    public OutputRerunServiceModel() {
    }

    public OutputRerunServiceModel(String id, int nodePath, String command, boolean success) {
        this.id = id;
        this.nodePath = nodePath;
        this.command = command;
        this.success = success;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNodePath() {
        return this.nodePath;
    }

    public void setNodePath(int nodePath) {
        this.nodePath = nodePath;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean getSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
