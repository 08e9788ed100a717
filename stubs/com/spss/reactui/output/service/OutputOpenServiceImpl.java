// Stand-in for the host's service that opens output files: reads a file that the stand-in's save
// wrote (its own JSON form) into an open output, in place of that output's items.
package com.spss.reactui.output.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.spss.reactui.output.dto.OutputOpenServiceModel;
import com.spss.reactui.utils.ReactException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OutputOpenServiceImpl implements IOutputOpenService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public OutputOpenServiceModel openOutput(String outputId, String path) throws ReactException {
        if (path == null) {
            throw new ReactException("No output file named");
        }
        List<OutputStore.Item> items = new ArrayList<>();
        try {
            JsonNode itemNodes = MAPPER.readTree(new File(path)).get(OutputExportServiceImpl.ITEMS);
            if (itemNodes == null || !itemNodes.isArray()) {
                throw new ReactException("Not an output file: " + path);
            }
            for (JsonNode itemNode : itemNodes) {
                items.add(new OutputStore.Item(itemNode.path("type").asText(null), itemNode.path("title").asText(null),
                        itemNode.path("content").asText(null)));
            }
        } catch (IOException e) {
            throw new ReactException("Cannot read output file " + path, e);
        }
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            output.items.clear();
            output.items.addAll(items);
            output.undoActionIds.clear();
            output.path = path;
            return new OutputOpenServiceModel(output.id, output.path, output.structure());
        }
    }
}
