/*
 * Drives the output endpoints over HTTP: creating and deleting outputs; inserting, updating,
 * copying, cutting, pasting, moving and deleting items; undo ids; and saving, opening, exporting
 * and rerunning syntax. The helpers build JSON bodies and read back each output's items from
 * /structure and its summary from the /outputs listing, so results are checked only through the
 * API. Each test creates its own outputs, and unknown outputs or items answer 404 with a message,
 * except on save, which answers 400.
 */
package webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OutputControllerTest extends HttpTestBase {

    /** A JSON object of the name and value pairs given. */
    private static String body(Object... pairs) throws Exception {
        // LinkedHashMap keeps the pairs in the given order; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException, and null values are written as JSON null.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return JSON.writeValueAsString(map);
    }

    private static String create() throws Exception {
        Reply reply = call("POST", "outputs", body("type", "empty"));
        // Creation must answer 200; the id is read as text because output ids are strings that
        // begin with Output.
        assertEquals(200, reply.status());
        return reply.json().get("id").asText();
    }

    private static Reply insert(String id, int nodePath, int actionType, String type, String content, String undo)
            throws Exception {
        // All five fields are always sent, so a null type or undo id arrives as JSON null rather
        // than being absent.
        return call("POST", "outputs/" + id + "/nodes", body("nodePath", nodePath, "actionType", actionType,
                "nodeType", type, "content", content, "undoActionId", undo));
    }

    /** An output with a text item "a" and a chart item "b". */
    private static String createWithTextAndChart() throws Exception {
        String id = create();
        // On the empty output, position 0 before it is where the first item goes; the chart then
        // goes after item 0, giving a then b.
        insert(id, 0, 0, "text", "a", null);
        insert(id, 0, 1, "chart", "b", null);
        return id;
    }

    private static List<String> field(String id, String name) throws Exception {
        List<String> values = new ArrayList<>();
        // There is one JSON entry per item, in order; asText turns a JSON null into the text null,
        // and an absent field throws NullPointerException.
        for (JsonNode node : call("GET", "outputs/" + id + "/structure", null).json()) {
            values.add(node.get(name).asText());
        }
        return values;
    }

    private static JsonNode listed(String id) throws Exception {
        for (JsonNode output : call("GET", "outputs", null).json()) {
            if (output.get("id").asText().equals(id)) {
                return output;
            }
        }
        // null means the output is not in the listing, which the delete test relies on.
        return null;
    }

    @Test
    void createListPanelStateAndDelete() throws Exception {
        String id = create();
        // A new output starts with its panel closed; state 1 opens it and state 0 closes it.
        assertTrue(id.startsWith("Output"));
        assertEquals(false, listed(id).get("panelOpen").asBoolean());
        assertEquals(200, call("POST", "outputs/" + id + "/panel", body("state", 1)).status());
        assertEquals(true, listed(id).get("panelOpen").asBoolean());
        call("POST", "outputs/" + id + "/panel", body("state", 0));
        assertEquals(false, listed(id).get("panelOpen").asBoolean());
        assertEquals(200, call("DELETE", "outputs/" + id, null).status());
        assertNull(listed(id));
        // Creating with type other answers 404.
        assertEquals(404, call("POST", "outputs", body("type", "other")).status());
    }

    @Test
    void insertUpdateAndGetContent() throws Exception {
        String id = createWithTextAndChart();
        // A title inserted before item 0 shifts text and chart to positions 1 and 2.
        assertEquals(200, insert(id, 0, 0, "title", "t", null).status());
        assertEquals(List.of("title", "text", "chart"), field(id, "type"));
        assertEquals(200, call("PUT", "outputs/" + id + "/nodes/1", body("newContent", "a2", "isTitle", false)).status());
        call("PUT", "outputs/" + id + "/nodes/1", body("newContent", "Notes", "isTitle", true));
        // Setting the title left the content a2 unchanged: isTitle picks which of the two fields
        // the text replaces.
        assertEquals(List.of("t", "a2", "b"), field(id, "content"));
        assertEquals("Notes", field(id, "title").get(1));
        // Asking for one item with refreshOutput=true answers 204 with no body.
        assertEquals(204, call("GET", "outputs/" + id + "/nodes/1?refreshOutput=true", null).status());
    }

    @Test
    void copyCutPasteAndMoveNodes() throws Exception {
        String id = createWithTextAndChart();
        insert(id, 1, 1, "text", "c", null);
        String nodes = "outputs/" + id + "/nodes";
        call("PATCH", nodes, body("operation", 0, "sourcePath", List.of(0)));
        // Copy leaves the items as they are; paste then puts the copied a after item 2, c.
        call("PATCH", nodes, body("operation", 2, "targetPath", 2, "actionType", 1));
        assertEquals(List.of("a", "b", "c", "a"), field(id, "content"));
        call("PATCH", nodes, body("operation", 1, "sourcePath", List.of(1)));
        assertEquals(List.of("a", "c", "a"), field(id, "content"));
        // A paste without a source reuses the cut item b and places it before item 0.
        call("PATCH", nodes, body("operation", 2, "targetPath", 0, "actionType", 0));
        assertEquals(List.of("b", "a", "c", "a"), field(id, "content"));
        // Move takes b and a out of b, a, c, a and places them after the item at old position 2,
        // which is c.
        Reply move = call("PATCH", nodes, body("operation", 3, "sourcePath", List.of(0, 1), "targetPath", 2,
                "actionType", 1, "actionId", "m1"));
        assertEquals(200, move.status());
        assertEquals(List.of("c", "b", "a", "a"), field(id, "content"));
        // The move's actionId m1 becomes the first entry of the undo list.
        assertEquals("m1", listed(id).get("undoActionIds").get(0).asText());
        assertEquals(404, call("PATCH", nodes, body("operation", 9)).status());
    }

    @Test
    void deleteNodesAndUndoAction() throws Exception {
        String id = create();
        insert(id, 0, 0, "text", "a", "u1");
        insert(id, 0, 1, "text", "b", "u2");
        // Each undo id given with an insert or a delete is appended in order: u1, u2, then u3.
        assertEquals(200, call("DELETE", "outputs/" + id + "/nodes", body("nodesPath", List.of(0), "undoActionId", "u3")).status());
        assertEquals(List.of("b"), field(id, "content"));
        assertEquals("[\"u1\",\"u2\",\"u3\"]", listed(id).get("undoActionIds").toString());
        // Removing u2 drops only that id and keeps the rest in order.
        assertEquals(200, call("DELETE", "outputs/" + id + "/undo", body("undoActionId", "u2")).status());
        assertEquals("[\"u1\",\"u3\"]", listed(id).get("undoActionIds").toString());
    }

    @Test
    void saveThenOpen() throws Exception {
        String id = createWithTextAndChart();
        insert(id, 1, 1, null, "c", null);
        Path file = Files.createTempDirectory("ws").resolve("out.spv");
        // Saving answers 200 and records the file as the output's path in the listing.
        Reply save = call("PATCH", "outputs/" + id, body("path", file.toString(), "docType", ".spv"));
        assertEquals(200, save.status());
        assertEquals(file.toString(), listed(id).get("path").asText());
        String other = create();
        // The other output is empty, so the three opened items a, b, c are all it holds.
        Reply open = call("POST", "outputs/" + other, body("path", file.toString()));
        assertEquals(200, open.status());
        assertEquals(3, open.json().get("items").size());
        assertEquals(List.of("a", "b", "c"), field(other, "content"));
        // Only the first two types are compared because the third, saved without a type, comes
        // back as JSON null.
        assertEquals(List.of("text", "chart"), field(other, "type").subList(0, 2));
        JsonNode untyped = open.json().get("items").get(2);
        assertTrue(untyped.get("type").isNull() && untyped.get("title").isNull());
    }

    @Test
    void openFailsForAFileThatSaveDidNotWriteOrAnUnknownOutput() throws Exception {
        Path file = Files.createTempDirectory("ws").resolve("data.csv");
        Files.writeString(file, "a,b\n1,2\n");
        // The CSV was not written by save, so opening it answers 404 with a message that names the
        // file.
        Reply reply = call("POST", "outputs/" + create(), body("path", file.toString()));
        assertEquals(404, reply.status());
        assertTrue(reply.json().get("message").asText().contains(file.toString()));
        assertEquals(404, call("POST", "outputs/NoSuchOutput", body("path", file.toString())).status());
    }

    @Test
    void exportWritesTheChosenItems() throws Exception {
        String id = createWithTextAndChart();
        Path folder = Files.createTempDirectory("ws");
        for (String docType : List.of(".htm", ".doc", ".xls")) {
            Path file = folder.resolve("all" + docType);
            assertEquals(200, call("PATCH", "outputs/" + id, body("path", file.toString(), "docType", docType)).status());
            // Each of these formats writes the same text: for each item, its type line, its
            // content line and a blank line.
            assertEquals("text\na\n\nchart\nb\n\n", Files.readString(file));
        }
        Path pdf = folder.resolve("one.pdf");
        // nodePath [1] limits the export to the chart.
        call("PATCH", "outputs/" + id, body("path", pdf.toString(), "docType", ".pdf", "nodePath", List.of(1)));
        assertEquals("chart\nb\n\n", Files.readString(pdf));
        Path charts = folder.resolve("charts");
        // With an empty path, graphics go to graphOptions.path; only the chart becomes a file,
        // with its text ending after one newline, and the reply lists the files written.
        Reply graphics = call("PATCH", "outputs/" + id, body("path", "", "docType", ".graphicsonly",
                "graphOptions", Map.of("path", charts.toString())));
        assertEquals(200, graphics.status());
        assertEquals(1, graphics.json().get("files").size());
        assertEquals("chart\nb\n", Files.readString(Path.of(graphics.json().get("files").get(0).asText())));
    }

    @Test
    void saveAnswers400ForAnUnknownDocTypeOrOutput() throws Exception {
        String path = Files.createTempDirectory("ws").resolve("x").toString();
        // Save answers 400, not 404, both for the unknown docType .abc and for an unknown output.
        assertEquals(400, call("PATCH", "outputs/" + create(), body("path", path, "docType", ".abc")).status());
        Reply reply = call("PATCH", "outputs/NoSuchOutput", body("path", path, "docType", ".spv"));
        assertEquals(400, reply.status());
        assertEquals("No output NoSuchOutput", reply.json().get("message").asText());
    }

    @Test
    void runNodeSyntaxAddsALogItem() throws Exception {
        String id = create();
        insert(id, 0, 0, "log", "SET PRINTBACK=ON.", null);
        // sync 0 answers a model whose nodePath is the new log item's position, 1, the end of the
        // list.
        Reply model = call("PUT", "outputs/" + id + "/nodes", body("command", "SET PRINTBACK=ON.", "nodePath", 0, "sync", 0));
        assertEquals(200, model.status());
        assertEquals(1, model.json().get("nodePath").asInt());
        // sync 1 answers the text form, which still carries nodePath; here it is 2 because this
        // run appends after the first.
        Reply text = call("PUT", "outputs/" + id + "/nodes", body("command", "SET PRINTBACK=OFF.", "nodePath", 0, "sync", 1));
        assertEquals(200, text.status());
        assertEquals(2, text.json().get("nodePath").asInt());
        assertEquals(List.of("SET PRINTBACK=ON.", "SET PRINTBACK=ON.", "SET PRINTBACK=OFF."), field(id, "content"));
        assertEquals("log", field(id, "type").get(2));
        // A nodePath past the items, 7, answers 404.
        assertEquals(404, call("PUT", "outputs/" + id + "/nodes", body("command", "SET.", "nodePath", 7, "sync", 0)).status());
    }

    @Test
    void vdpNameMapMapsTheHashCodeToTheTitle() throws Exception {
        String id = createWithTextAndChart();
        call("PUT", "outputs/" + id + "/nodes/1", body("newContent", "Histogram", "isTitle", true));
        // hashCode is read from the structure as text and sent back in the URL unchanged.
        String hashCode = field(id, "hashCode").get(1);
        Reply reply = call("GET", "outputs/" + id + "/vdpnamemap/" + hashCode, null);
        assertEquals(200, reply.status());
        // The reply is a JSON object whose key is the hash code and whose value is the item's
        // title.
        assertEquals("Histogram", reply.json().get(hashCode).asText());
        // A hash code that no item has, here one more than the real one, answers 404.
        assertEquals(404, call("GET", "outputs/" + id + "/vdpnamemap/" + (Integer.parseInt(hashCode) + 1), null).status());
    }

    @Test
    void unknownOutputOrNodeAnswers404WithTheMessage() throws Exception {
        // An unknown output answers 404 with the message No output NoSuchOutput.
        Reply reply = insert("NoSuchOutput", 0, 0, "text", "a", null);
        assertEquals(404, reply.status());
        assertEquals("No output NoSuchOutput", reply.json().get("message").asText());
        String id = create();
        reply = call("PUT", "outputs/" + id + "/nodes/5", body("newContent", "x", "isTitle", false));
        assertEquals(404, reply.status());
        // An unknown item answers 404 with a message naming both the item number and the output.
        assertEquals("No node 5 in output " + id, reply.json().get("message").asText());
        assertEquals(404, call("DELETE", "outputs/" + id + "/nodes", body("nodesPath", List.of(0))).status());
        // On an empty output, deleting item 0 and inserting at position 3 both answer 404, whereas
        // inserting at position 0 succeeds.
        assertEquals(404, insert(id, 3, 0, "text", "a", null).status());
    }
}
