// Stand-in for the host's service that runs the syntax of an output node again: the node must exist;
// the command goes to the engine through SyntaxMgr (both calls wait for it) and a log item with the
// command is added at the end of the output. uniqueId, uniqueNodeKey and lineNumber are not read.
package com.spss.reactui.output.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.spss.java_client.core.documents.syntax.SyntaxMgr;
import com.spss.reactui.output.dto.OutputRerunServiceModel;
import com.spss.reactui.utils.ReactException;

public class OutputRerunServiceImpl implements IOutputRerunService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public OutputRerunServiceModel rerun(String outputId, int uniqueId, int nodePath, int uniqueNodeKey, String command,
            int lineNumber) throws ReactException {
        if (command == null || command.isBlank()) {
            throw new ReactException("No command to run");
        }
        OutputStore.Output output;
        synchronized (OutputStore.LOCK) {
            output = OutputStore.get(outputId);
            output.item(nodePath);
        }
        boolean ran = SyntaxMgr.getSyntaxMgr().executeSynchronousSyntax(command);
        synchronized (OutputStore.LOCK) {
            output.items.add(new OutputStore.Item("log", "Log", command));
            return new OutputRerunServiceModel(outputId, output.items.size() - 1, command, ran);
        }
    }

    /** The same as rerun, with its answer as JSON text. */
    @Override
    public String syncRerun(String outputId, int uniqueId, int nodePath, int uniqueNodeKey, String command,
            int lineNumber) throws ReactException {
        OutputRerunServiceModel model = rerun(outputId, uniqueId, nodePath, uniqueNodeKey, command, lineNumber);
        try {
            return MAPPER.writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new ReactException("Cannot write the rerun answer", e);
        }
    }
}
