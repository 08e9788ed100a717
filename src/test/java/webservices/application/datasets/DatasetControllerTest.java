/*
 * Tests opening, listing, fetching, closing and saving whole datasets over HTTP, plus the list of
 * date variables. The open and save tests write real temporary files, so the open test can check
 * the reported length against the file size and the save test can check the exact CSV text
 * written.
 */
package webservices.application.datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import webservices.HttpTestBase;

class DatasetControllerTest extends HttpTestBase {
    /**
     * The quoted "Bob, Jr" checks a comma inside a field, and the missing age in the last row
     * checks an empty numeric cell. Saving must reproduce both exactly.
     */
    private static final String CSV = "age,name\n30,Ann\n25,\"Bob, Jr\"\n,Cy\n";

    @Test
    void openReadsTypesAndCellsFromTheCsv() throws Exception {
        Path file = Files.createTempDirectory("ws").resolve("in.csv");
        Files.writeString(file, CSV);
        Reply opened = call("POST", "datasets", "{\"path\": \"" + file + "\"}");
        assertEquals(201, opened.status());
        assertEquals(3, opened.json().get("rowCount").asInt());
        // length is expected to equal the file size in bytes.
        assertEquals(Files.size(file), opened.json().get("length").asLong());
        assertTrue(opened.json().get("name").asText().startsWith("Dataset"));

        JsonNode variables = call("GET", "datasets/" + opened.json().get("id") + "/variables", null).json().get("variables");
        // The numeric column is read as SCALE with an F format, and the string column as type 7
        // with an A format.
        assertEquals("SCALE", variables.get(0).get("measurementLevel").asText());
        assertEquals("F", variables.get(0).get("format").get("type").asText());
        assertEquals(7, variables.get(1).get("type").asInt());
        assertEquals("A", variables.get(1).get("format").get("type").asText());
    }

    @Test
    void openFailsFor400WhenTheFileCannotBeRead() throws Exception {
        // Both a file that does not exist and a body with no path at all give 400.
        assertEquals(400, call("POST", "datasets", "{\"path\": \"/no/such/file.csv\"}").status());
        assertEquals(400, call("POST", "datasets", "{}").status());
    }

    @Test
    void emptyPathCreatesAnEmptyDataset() throws Exception {
        // A blank path creates an empty dataset with no columns and a length of -1.
        Reply created = call("POST", "datasets", "{\"path\": \"\"}");
        assertEquals(201, created.status());
        assertEquals(0, created.json().get("columnCount").asInt());
        assertEquals(-1, created.json().get("length").asInt());
        Path file = Files.createTempDirectory("ws").resolve("empty.csv");
        // Saving the empty dataset and opening that file again still gives zero columns.
        call("PATCH", "datasets/" + created.json().get("id"), "{\"path\": \"" + file + "\"}");
        Reply reopened = call("POST", "datasets", "{\"path\": \"" + file + "\"}");
        assertEquals(201, reopened.status());
        assertEquals(0, reopened.json().get("columnCount").asInt());
    }

    @Test
    void listAndGetOneShowOpenDatasets() throws Exception {
        int id = openCsv(CSV);
        JsonNode list = call("GET", "datasets", null).json();
        boolean listed = false;
        // Only checks that the id appears somewhere in the list, so datasets opened by other tests
        // do not affect the result.
        for (JsonNode dataset : list) {
            listed |= dataset.get("id").asInt() == id;
        }
        assertTrue(listed);
        JsonNode one = call("GET", "datasets/" + id, null).json();
        // Getting one dataset answers an array, and its first element describes the dataset.
        assertEquals(2, one.get(0).get("columnCount").asInt());
        assertEquals(404, call("GET", "datasets/9999", null).status());
    }

    @Test
    void closeRemovesTheDataset() throws Exception {
        int id = openCsv(CSV);
        assertEquals(204, call("DELETE", "datasets/" + id, null).status());
        assertEquals(404, call("GET", "datasets/" + id, null).status());
        // A second close of the same id gives 404, just like the GET before it.
        assertEquals(404, call("DELETE", "datasets/" + id, null).status());
    }

    @Test
    void saveWritesTheCellsAsCsv() throws Exception {
        int id = openCsv(CSV);
        Path out = Files.createTempDirectory("ws").resolve("out.csv");
        Reply saved = call("PATCH", "datasets/" + id, "{\"path\": \"" + out + "\"}");
        assertEquals(200, saved.status());
        assertEquals(out.toString(), saved.json().get("path").asText());
        // The saved text must match the input byte for byte, quoting and empty cell included.
        assertEquals(CSV, Files.readString(out));
        // A directory that does not exist gives 400, and an unknown id on the next line gives 404.
        assertEquals(400, call("PATCH", "datasets/" + id, "{\"path\": \"/no/such/dir/out.csv\"}").status());
        assertEquals(404, call("PATCH", "datasets/9999", "{\"path\": \"" + out + "\"}").status());
    }

    @Test
    void trendsInfoListsDateVariables() throws Exception {
        int id = openCsv("d,n\n13905446400,1\n");
        // Column d holds a number but has a numeric format, so it is not listed until the PATCH
        // gives it a DATE format.
        assertEquals(0, call("GET", "datasets/" + id + "/trendsInfo", null).json().get("dateVariableNames").size());
        call("PATCH", "datasets/" + id + "/variables/0/false/false",
                "{\"newVariable\": {\"format\": {\"type\": \"DATE\", \"width\": 11, \"decimal\": 0}}, \"oldVariable\": {}}");
        JsonNode names = call("GET", "datasets/" + id + "/trendsInfo", null).json().get("dateVariableNames");
        assertEquals("[\"d\"]", names.toString());
    }
}
