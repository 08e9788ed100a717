// Stand-in for the host's settings answer: the current language settings.
package com.spss.reactui.settings.dto;

public class GetSettingsResponse {
    private final LanguageSettings language;

    public GetSettingsResponse(LanguageSettings language) {
        this.language = language;
    }

    public LanguageSettings getLanguage() {
        return language;
    }
}
