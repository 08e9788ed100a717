// Stand-in for the host's service that learns whether the front end shows an output in a panel:
// keeps the state with the output (an unknown output is left alone).
package com.spss.reactui.output.service;

public class OutputPanelServiceImpl implements IOutputPanelService {

    @Override
    public void notifyNewPanelState(String outputId, boolean open) {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.find(outputId);
            if (output != null) {
                output.panelOpen = open;
            }
        }
    }
}
