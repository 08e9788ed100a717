// Stand-in for the host's service that learns whether the front end shows an output in a panel.
package com.spss.reactui.output.service;

public interface IOutputPanelService {
    void notifyNewPanelState(String outputId, boolean open);
}
