// Stand-in for the host's settings service interface.
package com.spss.reactui.settings.services;

import com.spss.reactui.settings.dto.GetSettingsResponse;
import com.spss.reactui.settings.dto.RConfigExtensionSetting;

public interface IReactSettingsService {
    GetSettingsResponse getSettings();

    void setOLang(String olang);

    void setLocale(String locale);

    void setUnicode(boolean unicode);

    void commitSettings();

    RConfigExtensionSetting getRInfo();
}
