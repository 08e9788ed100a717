// Stand-in for the host's answer to creating an output document: the new output's id.
package com.spss.reactui.output.dto;

public class OutputCreateServiceRespModel {
    private String id;

    public OutputCreateServiceRespModel(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
