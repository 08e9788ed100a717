// Stand-in for the host's service that saves and exports output documents.
package com.spss.reactui.output.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.spss.reactui.output.dto.OutputExportServiceModel;
import com.spss.reactui.utils.ReactException;

import java.io.File;

public interface IOutputExportService {
    OutputExportServiceModel save(String outputId, File file) throws ReactException;

    OutputExportServiceModel export(String outputId, File file, String docType, JsonNode nodesPath, JsonNode options,
            JsonNode graphOptions) throws ReactException;
}
