// Stand-in for the host's settings service: setters stage values in the instance, commitSettings
// makes them the current settings of the process, the R home comes from the environment (R_HOME).
package com.spss.reactui.settings.services;

import com.spss.reactui.settings.dto.GetSettingsResponse;
import com.spss.reactui.settings.dto.LanguageSettings;
import com.spss.reactui.settings.dto.RConfigExtensionSetting;

import java.util.Locale;

public class ReactSettingsServiceImpl implements IReactSettingsService {
    private static volatile LanguageSettings current =
            new LanguageSettings("English", Locale.getDefault().toString(), true);

    private final LanguageSettings staged = copy(current);

    private static LanguageSettings copy(LanguageSettings s) {
        return new LanguageSettings(s.getOlang(), s.getLocale(), s.getUnicode());
    }

    @Override
    public GetSettingsResponse getSettings() {
        return new GetSettingsResponse(copy(current));
    }

    @Override
    public void setOLang(String olang) {
        staged.setOlang(olang);
    }

    @Override
    public void setLocale(String locale) {
        staged.setLocale(locale);
    }

    @Override
    public void setUnicode(boolean unicode) {
        staged.setUnicode(unicode);
    }

    @Override
    public void commitSettings() {
        current = copy(staged);
    }

    @Override
    public RConfigExtensionSetting getRInfo() {
        String home = System.getenv("R_HOME");
        return new RConfigExtensionSetting(home == null ? "" : home);
    }
}
