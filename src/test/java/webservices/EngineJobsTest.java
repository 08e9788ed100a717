/*
 * Checks over HTTP that opening a dataset makes it the engine's active one and that activate
 * switches back, that case listings honour several sort keys, and that varinfo statistics,
 * frequencies and bins depend on measurement level and type. Each test opens its own CSV, so ids
 * differ between tests and only the running server is shared.
 */
package webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.spss.java_client.core.documents.data.DataMgr;

import org.junit.jupiter.api.Test;

/** The jobs that go through the stand-in engine: activate, sorted cases, varinfo. */
class EngineJobsTest extends HttpTestBase {

    /**
     * Columns g and s hold numbers and t holds text; the last row leaves g and s blank, which
     * gives each numeric column one system-missing case.
     */
    private static final String DATA = "g,s,t\n1,1,a\n2,2,b\n2,3,a\n3,4,c\n9,10,a\n,,b\n";

    @Test
    void activateMakesTheDatasetTheEnginesActiveOne() throws Exception {
        int first = openCsv("a\n1\n");
        int second = openCsv("a\n2\n");
        // Opening the second dataset made it the active backend document, so only the PUT can move
        // both ids back to the first.
        assertEquals(second, DataMgr.getDataMgr().getActiveBackendDocumentId().asInt());
        assertEquals(204, call("PUT", "datasets/activate/" + first, null).status());
        assertEquals(first, DataMgr.getDataMgr().getActiveBackendDocumentId().asInt());
        assertEquals(first, DataMgr.getDataMgr().getActiveDocumentId().asInt());
    }

    @Test
    void casesComeBackSortedByEachKeyInTurn() throws Exception {
        int id = openCsv("a,b\n2,x\n1,y\n2,z\n1,w\n");
        // The key 1a answers 400, while a and -b below are accepted.
        assertEquals(400, call("GET", "datasets/" + id + "/cases?sort=1a", null).status());
        JsonNode cases = call("GET", "datasets/" + id + "/cases?sort=a&sort=-b", null).json().get("cases");
        // Keys apply in turn, and a leading minus reverses one: a ascending puts 1 before 2, then
        // b descending puts y before w and z before x; numbers come back as 1.0 and 2.0.
        assertEquals("[[1.0,\"y\"],[1.0,\"w\"],[2.0,\"z\"],[2.0,\"x\"]]", cases.toString());
    }

    @Test
    void varinfoOfANominalNumericVariableCountsEachValue() throws Exception {
        int id = openCsv(DATA);
        String nominalWithMissing9 = "{\"newVariable\":{\"measurementLevel\":\"nominal\",\"missingValues\":[1,9,null,null]},"
                + "\"oldVariable\":{}}";
        // The PATCH sets the level and missing values on variable 0, g, and answers 204; varinfo
        // must come after it so that 9 counts as missing.
        assertEquals(204, call("PATCH", "datasets/" + id + "/variables/0/false/false", nominalWithMissing9).status());
        JsonNode info = call("GET", "datasets/" + id + "/variables/varinfo/0", null).json().get("variableInfo");
        // valid 1, 2, 2, 3: mean 2, median 2, Q1 at 1.25 of 4 -> 1.25, Q3 at 3.75 -> 2.75; missing 9 and one blank
        JsonNode stats = info.get("summaryStats");
        assertEquals(4, stats.get("nStats").get("valid").asLong());
        assertEquals(2, stats.get("nStats").get("missing").asLong());
        assertEquals(2.0, stats.get("mean").asDouble(), 1e-12);
        assertEquals(2.0, stats.get("median").asDouble(), 1e-12);
        assertEquals(2.0, stats.get("mode").asDouble(), 1e-12);
        assertEquals(1.25, stats.get("percentiles").get("quartile1").asDouble(), 1e-12);
        assertEquals(2.75, stats.get("percentiles").get("quartile3").asDouble(), 1e-12);
        // Labels carry two decimals, and each distinct valid value gets one cell; the two missing
        // cases split into the user value 9 and the blank, shown as System.
        assertEquals("1.00 1 2.00 2 3.00 1", counts(info.get("frequencies").get("valid")));
        assertEquals("9.00 1 System 1", counts(info.get("frequencies").get("missing")));
        assertEquals(2.0, info.get("boxPlotData").get("median").asDouble(), 1e-12);
        assertTrue(info.get("binData").isNull());
    }

    @Test
    void varinfoOfAScaleVariableBinsItsValues() throws Exception {
        int id = openCsv(DATA);
        JsonNode info = call("GET", "datasets/" + id + "/variables/varinfo/1", null).json().get("variableInfo");
        // valid 1, 2, 3, 4, 10: mean 4, median 3; the 100 bins of (10 - 1) / 100 keep 1 and 10 as they are
        JsonNode stats = info.get("summaryStats");
        assertEquals(5, stats.get("nStats").get("valid").asLong());
        assertEquals(4.0, stats.get("mean").asDouble(), 1e-12);
        assertEquals(3.0, stats.get("median").asDouble(), 1e-12);
        // A scale variable is binned instead of counted, so its valid frequencies are null and
        // only the blank shows as missing.
        assertTrue(info.get("frequencies").get("valid").isNull());
        assertEquals("System 1", counts(info.get("frequencies").get("missing")));
        JsonNode bins = info.get("binData");
        // Only bins that hold cases come back: five values give five bins, from 1 up to 10.
        assertEquals(5, bins.size());
        assertEquals(1.0, bins.get(0).get("value").asDouble(), 1e-9);
        assertEquals(10.0, bins.get(4).get("value").asDouble(), 1e-9);
        assertEquals(10.0, info.get("boxPlotData").get("max").asDouble(), 1e-9);
    }

    @Test
    void varinfoOfAStringVariableHasNAndCountsOnly() throws Exception {
        int id = openCsv(DATA);
        JsonNode info = call("GET", "datasets/" + id + "/variables/varinfo/2", null).json().get("variableInfo");
        // All six t cells hold text, so none is missing, and a string variable gets no mean.
        assertEquals(6, info.get("summaryStats").get("nStats").get("valid").asLong());
        assertTrue(info.get("summaryStats").get("mean").isNull());
        assertEquals("a 3 b 2 c 1", counts(info.get("frequencies").get("valid")));
        // Index 3 is past the last of the three columns and answers 400.
        assertEquals(400, call("GET", "datasets/" + id + "/variables/varinfo/3", null).status());
    }

    /** "label count label count …" of frequency cells. */
    private static String counts(JsonNode cells) {
        // Each cell appends a space, its label, a space and its count, and trim removes the
        // leading space, so a, 3, b, 2 becomes a 3 b 2; an empty or JSON null array gives an empty
        // string.
        StringBuilder text = new StringBuilder();
        cells.forEach(cell -> text.append(' ').append(cell.get("label").asText()).append(' ').append(cell.get("count").asLong()));
        return text.toString().trim();
    }
}
