// Stand-in for the host's service that creates output documents.
package com.spss.reactui.output.service;

import com.spss.reactui.output.dto.OutputCreateServiceRespModel;

public class OutputCreateServiceImpl {

    public OutputCreateServiceRespModel createEmptyOutput() {
        synchronized (OutputStore.LOCK) {
            return new OutputCreateServiceRespModel(OutputStore.create().id);
        }
    }
}
