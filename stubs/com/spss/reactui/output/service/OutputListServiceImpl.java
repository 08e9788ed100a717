// Stand-in for the host's service that lists the open output documents: id, path, panel state, item
// count and undo action ids of each, in the order they were made.
package com.spss.reactui.output.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutputListServiceImpl implements IOutputListService {

    @Override
    public List<Map<String, Object>> listOutputs() {
        List<Map<String, Object>> outputs = new ArrayList<>();
        synchronized (OutputStore.LOCK) {
            for (OutputStore.Output output : OutputStore.all()) {
                outputs.add(output.summary());
            }
        }
        return outputs;
    }
}
