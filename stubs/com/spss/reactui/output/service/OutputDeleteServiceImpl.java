// Stand-in for the host's service that closes output documents: drops the output from the store.
package com.spss.reactui.output.service;

public class OutputDeleteServiceImpl implements IOutputDeleteService {

    @Override
    public void deleteOutput(String outputId) {
        synchronized (OutputStore.LOCK) {
            OutputStore.remove(outputId);
        }
    }
}
