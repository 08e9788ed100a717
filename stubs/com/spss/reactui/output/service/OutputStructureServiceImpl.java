// Stand-in for the host's service that describes the items of an output document: node path, type,
// title, content and hash code of each; none for an unknown output.
package com.spss.reactui.output.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutputStructureServiceImpl {

    public List<Map<String, Object>> getOutputStructure(String outputId) {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.find(outputId);
            return output == null ? new ArrayList<>() : output.structure();
        }
    }
}
