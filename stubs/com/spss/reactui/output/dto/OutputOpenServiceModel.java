// Stand-in for the host's answer to opening an output file: the output, its path and its items.
package com.spss.reactui.output.dto;

import java.util.List;
import java.util.Map;

public class OutputOpenServiceModel {
    private String id;
    private String path;
    private List<Map<String, Object>> items;

    public OutputOpenServiceModel(String id, String path, List<Map<String, Object>> items) {
        this.id = id;
        this.path = path;
        this.items = items;
    }

    public String getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public List<Map<String, Object>> getItems() {
        return this.items;
    }
}
