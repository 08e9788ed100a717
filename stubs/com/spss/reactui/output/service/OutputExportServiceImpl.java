// Stand-in for the host's service that saves and exports output documents. Save writes the stand-in's
// own JSON form ({"items": [{"type", "title", "content"}, ...]}); export writes the chosen items (all
// when none are named) as plain text whatever the document type, and "graphics only" writes each chart
// item to its own text file in the folder that the graph options' "path" names. Other options are
// not read.
package com.spss.reactui.output.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.spss.reactui.output.dto.OutputExportServiceModel;
import com.spss.reactui.utils.ReactException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OutputExportServiceImpl implements IOutputExportService {
    static final String ITEMS = "items";
    private static final String GRAPHICS_ONLY = ".graphicsonly";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public OutputExportServiceModel save(String outputId, File file) throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            ObjectNode document = MAPPER.createObjectNode();
            ArrayNode items = document.putArray(ITEMS);
            for (OutputStore.Item item : output.items) {
                items.addObject().put("type", item.type).put("title", item.title).put("content", item.content);
            }
            try {
                MAPPER.writeValue(file, document);
            } catch (IOException e) {
                throw new ReactException("Cannot save output " + outputId + " to " + file, e);
            }
            output.path = file.getPath();
            return new OutputExportServiceModel(outputId, ".spv", List.of(file.getPath()));
        }
    }

    @Override
    public OutputExportServiceModel export(String outputId, File file, String docType, JsonNode nodesPath,
            JsonNode options, JsonNode graphOptions) throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            List<Integer> chosen = chosenNodePaths(output, nodesPath);
            List<String> files = new ArrayList<>();
            try {
                if (GRAPHICS_ONLY.equalsIgnoreCase(docType)) {
                    JsonNode folderNode = graphOptions == null ? null : graphOptions.get("path");
                    if (folderNode == null || folderNode.asText().isEmpty()) {
                        throw new ReactException("No folder named in the graph options");
                    }
                    File folder = new File(folderNode.asText());
                    Files.createDirectories(folder.toPath());
                    for (int nodePath : chosen) {
                        OutputStore.Item item = output.items.get(nodePath);
                        if ("chart".equalsIgnoreCase(item.type)) {
                            File chartFile = new File(folder, outputId + "-" + nodePath + ".txt");
                            Files.writeString(chartFile.toPath(), item.asText());
                            files.add(chartFile.getPath());
                        }
                    }
                } else {
                    StringBuilder text = new StringBuilder();
                    for (int nodePath : chosen) {
                        text.append(output.items.get(nodePath).asText()).append('\n');
                    }
                    Files.writeString(file.toPath(), text);
                    files.add(file.getPath());
                }
            } catch (IOException e) {
                throw new ReactException("Cannot export output " + outputId + ": " + e.getMessage(), e);
            }
            return new OutputExportServiceModel(outputId, docType, files);
        }
    }

    /** The node paths in nodesPath (an array or one number), or all when none are named. */
    private static List<Integer> chosenNodePaths(OutputStore.Output output, JsonNode nodesPath) throws ReactException {
        List<Integer> named = new ArrayList<>();
        if (nodesPath != null && nodesPath.isArray()) {
            for (JsonNode nodePath : nodesPath) {
                named.add(nodePath.asInt());
            }
        } else if (nodesPath != null && nodesPath.isNumber()) {
            named.add(nodesPath.asInt());
        }
        if (named.isEmpty()) {
            for (int i = 0; i < output.items.size(); i++) {
                named.add(i);
            }
        }
        return output.nodePaths(named);
    }
}
