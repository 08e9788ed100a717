// Stand-in for the host's answer to saving or exporting an output document: the files written.
package com.spss.reactui.output.dto;

import java.util.List;

public class OutputExportServiceModel {
    private String id;
    private String docType;
    private List<String> files;

    public OutputExportServiceModel(String id, String docType, List<String> files) {
        this.id = id;
        this.docType = docType;
        this.files = files;
    }

    public String getId() {
        return this.id;
    }

    public String getDocType() {
        return this.docType;
    }

    public List<String> getFiles() {
        return this.files;
    }
}
