/*
 * Checks the settings endpoints over HTTP with call and Reply from HttpTestBase: the default
 * language block, a write followed by a read-back, and the R home path. The write test puts the
 * defaults back afterwards, so the default-values test still finds them if it runs later.
 */
package webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SettingsControllerTest extends HttpTestBase {

    /**
     * Builds the PUT body by plain concatenation: olang and locale go in quoted but unescaped, and
     * unicode is written as a bare JSON true or false.
     */
    private static String languageBody(String olang, String locale, boolean unicode) {
        return "{\"language\":{\"olang\":\"" + olang + "\",\"locale\":\"" + locale + "\",\"unicode\":" + unicode + "}}";
    }

    @Test
    void getAnswersTheDefaultLanguageSettings() throws Exception {
        Reply reply = call("GET", "settings", null);
        assertEquals(200, reply.status());
        JsonNode language = reply.json().get("language");
        assertEquals("English", language.get("olang").asText());
        // Expects the locale to equal the test JVM's default locale string, such as en_US.
        assertEquals(Locale.getDefault().toString(), language.get("locale").asText());
        assertEquals(true, language.get("unicode").asBoolean());
    }

    @Test
    void commitThenGetShowsTheNewValues() throws Exception {
        try {
            assertEquals(204, call("PUT", "settings", languageBody("German", "de_DE", false)).status());
            JsonNode language = call("GET", "settings", null).json().get("language");
            assertEquals("German", language.get("olang").asText());
            assertEquals("de_DE", language.get("locale").asText());
            assertEquals(false, language.get("unicode").asBoolean());
        } finally {
            // Runs even when an assertion above fails, restoring English, the default locale and
            // unicode true.
            call("PUT", "settings", languageBody("English", Locale.getDefault().toString(), true));
        }
    }

    @Test
    void rInfoAnswersRHomeFromTheEnvironment() throws Exception {
        Reply reply = call("GET", "settings/R", null);
        assertEquals(200, reply.status());
        // An unset R_HOME is expected to come back as an empty string rather than null.
        String expected = System.getenv("R_HOME") == null ? "" : System.getenv("R_HOME");
        assertEquals(expected, reply.json().get("home").asText());
    }
}
