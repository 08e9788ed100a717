// Stand-in for the host's answer to running a node's syntax again: the log item added and whether
// the engine ran the command.
package com.spss.reactui.output.dto;

public class OutputRerunServiceModel {
    private String id;
    private int nodePath;
    private String command;
    private boolean success;

    public OutputRerunServiceModel(String id, int nodePath, String command, boolean success) {
        this.id = id;
        this.nodePath = nodePath;
        this.command = command;
        this.success = success;
    }

    public String getId() {
        return this.id;
    }

    public int getNodePath() {
        return this.nodePath;
    }

    public String getCommand() {
        return this.command;
    }

    public boolean getSuccess() {
        return this.success;
    }
}
