// Stand-in for the host's R extension setting: the R home directory.
package com.spss.reactui.settings.dto;

public class RConfigExtensionSetting {
    private final String home;

    public RConfigExtensionSetting(String home) {
        this.home = home;
    }

    public String getHome() {
        return home;
    }
}
