/*
 * Request body for a settings commit, holding one LanguageSettings block from which
 * SettingsController reads olang, locale and the unicode flag.
 */
package webservices.models.settings;

import com.spss.reactui.settings.dto.LanguageSettings;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "ReactSettingsModel", description = "React settings model")
public class ReactSettingsModel {
    private LanguageSettings mLanguage;

    public LanguageSettings getLanguage() {
        return mLanguage;
    }

    public void setLanguage(LanguageSettings aInternalLanguage) {
        mLanguage = aInternalLanguage;
    }
}
