/*
 * Drives the cases endpoints of an open dataset over HTTP. Each test loads a small CSV with
 * openCsv and uses only the id it gets back, then checks status codes, case counts and the JSON
 * cells. The tests cover reading all or part of the cases, deleting, inserting and appending
 * cases, single, block and batch updates, moving and pasting cases, clearing columns, reading
 * column slices and formatting cells. Most tests read back the whole table through cases(id), so
 * one string comparison checks every cell after a change.
 */
package webservices.application.datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

import webservices.HttpTestBase;

class DatasetCasesControllerTest extends HttpTestBase {
    /**
     * Three cases with a numeric age column and a string name column; most tests below trace their
     * expected rows from this table.
     */
    private static final String CSV = "age,name\n30,Ann\n25,Bob\n41,Cy\n";

    /**
     * Returns the cases array as compact JSON text, so the tests compare whole rows as one string.
     */
    private static String cases(int id) throws Exception {
        return call("GET", "datasets/" + id + "/cases", null).json().get("cases").toString();
    }

    @Test
    void getAllGivesNumbersAndTrimmedStringsWithNullForMissing() throws Exception {
        // The second row has no age; the reply is expected to hold null for it, and variableTypes
        // is pinned as 0 for the numeric column and 3 for the string column.
        int id = openCsv("age,name\n30,Ann\n,Bob\n");
        JsonNode all = call("GET", "datasets/" + id + "/cases", null).json();
        assertEquals("[0,3]", all.get("variableTypes").toString());
        // Numbers come back as doubles, so 30 in the CSV reads as 30.0.
        assertEquals("[[30.0,\"Ann\"],[null,\"Bob\"]]", all.get("cases").toString());
        assertEquals(404, call("GET", "datasets/9999/cases", null).status());
    }

    @Test
    void deleteRangeStopsAtTheLastCase() throws Exception {
        int id = openCsv(CSV);
        // Deleting 0/1 removes only Ann and leaves 2 cases. Deleting 1/5 then runs past the end,
        // removes only Cy and leaves Bob.
        assertEquals(2, call("DELETE", "datasets/" + id + "/cases/0/1", null).json().get("caseCount").asInt());
        assertEquals(1, call("DELETE", "datasets/" + id + "/cases/1/5", null).json().get("caseCount").asInt());
        assertEquals("[[25.0,\"Bob\"]]", cases(id));
        // A zero-length range is rejected with 400 rather than treated as a no-op.
        assertEquals(400, call("DELETE", "datasets/" + id + "/cases/0/0", null).status());
    }

    @Test
    void insertAndAppendAddCasesWithTheGivenValues() throws Exception {
        int id = openCsv(CSV);
        // An empty value list still inserts a case: the numeric cell is null and the string cell
        // is "". The table becomes Ann, blank, Bob, Cy, and the append on the next line adds a
        // fifth blank case.
        assertEquals(4, call("POST", "datasets/" + id + "/cases/1/insert/false", "[]").json().get("caseCount").asInt());
        assertEquals(5, call("POST", "datasets/" + id + "/cases/append/false", "[]").json().get("caseCount").asInt());
        assertEquals("[[30.0,\"Ann\"],[null,\"\"],[25.0,\"Bob\"],[41.0,\"Cy\"],[null,\"\"]]", cases(id));
        // The insert at 0 makes 6 cases and the append makes 7. Since GET ranges count rows from
        // one, Di is row 1 and Ed is row 7.
        call("POST", "datasets/" + id + "/cases/0/insert/false", "[7,\"Di\"]");
        call("POST", "datasets/" + id + "/cases/append/false", "[8.5,\"Ed\"]");
        assertEquals("[7.0,\"Di\"]", call("GET", "datasets/" + id + "/cases/1/1", null).json().get("cases").get(0).toString());
        assertEquals("[8.5,\"Ed\"]", call("GET", "datasets/" + id + "/cases/7/1", null).json().get("cases").get(0).toString());
    }

    @Test
    void insertSeveralFillsTheGivenCells() throws Exception {
        int id = openCsv(CSV);
        // Inserts 2 cases at index 1. The triples are [row, column, value] with rows counted in
        // the table after insertion, so 7 lands in the age of new row 1 and Di in the name of new
        // row 2, and the cells left out stay null or "".
        Reply inserted = call("POST", "datasets/" + id + "/cases/1/2/false", "[[1,0,7],[2,1,\"Di\"]]");
        assertEquals(201, inserted.status());
        assertEquals(5, inserted.json().get("caseCount").asInt());
        assertEquals("[[30.0,\"Ann\"],[7.0,\"\"],[null,\"Di\"],[25.0,\"Bob\"],[41.0,\"Cy\"]]", cases(id));
        // An empty triple still inserts one blank case, raising the count from 5 to 6.
        assertEquals(6, call("POST", "datasets/" + id + "/cases/0/1/false", "[[]]").json().get("caseCount").asInt());
    }

    @Test
    void getRangeCountsRowsFromOneAndClampsAtTheEnd() throws Exception {
        int id = openCsv(CSV);
        // Starting at row 2 (Bob) and asking for 5 rows returns only the 2 that remain.
        assertEquals("[[25.0,\"Bob\"],[41.0,\"Cy\"]]",
                call("GET", "datasets/" + id + "/cases/2/5", null).json().get("cases").toString());
        // A count of 0 gives an empty array.
        assertEquals("[]", call("GET", "datasets/" + id + "/cases/1/0", null).json().get("cases").toString());
        // A negative start is expected to return all 3 cases even though the count is 1.
        assertEquals(3, call("GET", "datasets/" + id + "/cases/-1/1", null).json().get("cases").size());
        // Builds a CSV with 3001 columns, c0 to c3000, whose values equal their column numbers.
        // The last cell, index 3000, should read 3000.0, which shows a wide row comes back whole.
        StringBuilder names = new StringBuilder("c0");
        StringBuilder values = new StringBuilder("0");
        for (int i = 1; i <= 3000; i++) {
            names.append(",c").append(i);
            values.append(',').append(i);
        }
        int wide = openCsv(names + "\n" + values + "\n");
        assertEquals(3000.0, call("GET", "datasets/" + wide + "/cases/1/1", null).json().get("cases").get(0).get(3000).asDouble());
    }

    @Test
    void getBatchAnswersColumnRowAndValue() throws Exception {
        int id = openCsv(CSV);
        // Each pair is [column, row], and the reply echoes column, row and value. So [1,2] is Cy
        // and [0,0] is 30.0, while row 9 does not exist and yields three nulls instead of an
        // error.
        Reply batch = call("POST", "datasets/" + id + "/cases/getBatch", "{\"sourceIndexes\": [[1,2],[0,0],[0,9]]}");
        assertEquals("[[1,2,\"Cy\"],[0,0,30.0],[null,null,null]]", batch.json().get("cases").toString());
    }

    @Test
    void getBatchNonContiguousTakesSelectedColumnsAndRows() throws Exception {
        int id = openCsv("a,b,c\n1,2,3\n4,5,6\n7,8,9\n");
        // The two corners span columns 0 to 2 and rows 0 to 2. The flags keep columns a and c, and
        // rows [-1] takes every row, so the cells come back row by row in one flat array: 1,3 then
        // 4,6 then 7,9.
        String all = "{\"sourceIndexes\": [[0,0],[2,2]], \"sourceColumns\": [[true,false,true]], \"sourceRows\": [-1]}";
        assertEquals("[[1.0,3.0,4.0,6.0,7.0,9.0]]",
                call("POST", "datasets/" + id + "/cases/getBatchNonContiguous", all).json().get("cases").toString());
        // Rows [0,2] keep only the first and last rows of the box, giving 2,3 and 8,9.
        String some = "{\"sourceIndexes\": [[0,0],[2,2]], \"sourceColumns\": [[false,true,true]], \"sourceRows\": [0,2]}";
        assertEquals("[[2.0,3.0,8.0,9.0]]",
                call("POST", "datasets/" + id + "/cases/getBatchNonContiguous", some).json().get("cases").toString());
        // The box spans columns 0 to 2 but rows 0 to 1. With only two flags, column c gets no flag
        // and is left out like column b, leaving a in rows 0 and 1.
        String fewerFlags = "{\"sourceIndexes\": [[0,0],[2,1]], \"sourceColumns\": [[true,false]], \"sourceRows\": [-1]}";
        assertEquals("[[1.0,4.0]]",
                call("POST", "datasets/" + id + "/cases/getBatchNonContiguous", fewerFlags).json().get("cases").toString());
    }

    @Test
    void updateBlockRepeatsTheValueRows() throws Exception {
        int id = openCsv(CSV);
        // Fills 3 rows from row 0, column 0, and cycles through the value rows: row 0 gets 5,E,
        // row 1 gets only 6.25 and keeps Bob, and row 2 gets 5,E again.
        assertEquals(204, call("PATCH", "datasets/" + id + "/cases/0/0/3", "{\"values\": [[5,\"E\"],[6.25]]}").status());
        assertEquals("[[5.0,\"E\"],[6.25,\"Bob\"],[5.0,\"E\"]]", cases(id));
        // The row [7] changes only the age, so E stays. The row [null] clears Bob's age.
        call("PATCH", "datasets/" + id + "/cases/0/0/2", "{\"values\": [[7],[null]]}");
        assertEquals("[[7.0,\"E\"],[null,\"Bob\"],[5.0,\"E\"]]", cases(id));
    }

    @Test
    void batchUpdateSetsEachCellAndSkipsThoseOutside() throws Exception {
        int id = openCsv(CSV);
        // Unlike getBatch, these triples are [row, column, value]. Row 5 does not exist and is
        // skipped, while the other two cells still change and the status stays 204.
        assertEquals(204, call("PATCH", "datasets/" + id + "/cases/batchUpdate",
                "{\"values\": [[0,0,2.5],[5,0,1],[2,1,\"Zoe\"]]}").status());
        assertEquals("[[2.5,\"Ann\"],[25.0,\"Bob\"],[41.0,\"Zoe\"]]", cases(id));
        // Column 9 is out of range and is skipped. Bob's age becomes 3, which the 1-based read of
        // row 2 confirms.
        assertEquals(204, call("PATCH", "datasets/" + id + "/cases/batchUpdate", "{\"values\": [[1,0,3],[1,9,4]]}").status());
        assertEquals("[3.0,\"Bob\"]", call("GET", "datasets/" + id + "/cases/2/1", null).json().get("cases").get(0).toString());
        // A null value clears a numeric cell, here Bob's age.
        call("PATCH", "datasets/" + id + "/cases/batchUpdate", "{\"values\": [[0,0,8],[1,0,null]]}");
        assertEquals("[[8.0,\"Ann\"],[null,\"Bob\"],[41.0,\"Zoe\"]]", cases(id));
    }

    @Test
    void putSetsOneCellOrAPastedBlock() throws Exception {
        int id = openCsv(CSV);
        // A single null clears cell row 0, column 0.
        assertEquals(204, call("PUT", "datasets/" + id + "/cases/0/0", "{\"value\": null}").status());
        // A 2D value pastes a block starting at row 1, column 0. The trailing spaces in "X  " are
        // trimmed away.
        assertEquals(204, call("PUT", "datasets/" + id + "/cases/1/0", "{\"value\": [[1,\"X  \"],[2,\"Y\"]]}").status());
        assertEquals("[[null,\"Ann\"],[1.0,\"X\"],[2.0,\"Y\"]]", cases(id));
    }

    @Test
    void moveKeepsMovedCasesTogetherAtTheTarget() throws Exception {
        // A single numeric column holding 0 to 4 makes the order of cases easy to trace.
        int id = openCsv("n\n0\n1\n2\n3\n4\n");
        // Taking out cases 0 and 2 leaves 1,3,4. The target 2 then counts in that shorter list, so
        // 0 and 2 go back in together before 4, giving 1,3,0,2,4.
        String move = "{\"sourceIndexes\": [0,2], \"targetIndex\": 2, \"operation\": \"MOVECASES\"}";
        assertEquals(204, call("PUT", "datasets/" + id + "/cases", move).status());
        assertEquals("[[1.0],[3.0],[0.0],[2.0],[4.0]]", cases(id));
        // A source index past the end is rejected with 400.
        assertEquals(400, call("PUT", "datasets/" + id + "/cases",
                "{\"sourceIndexes\": [9], \"targetIndex\": 0, \"operation\": \"MOVECASES\"}").status());
        // Target 5 in a five-case dataset is also rejected.
        assertEquals(400, call("PUT", "datasets/" + id + "/cases",
                "{\"sourceIndexes\": [0], \"targetIndex\": 5, \"operation\": \"MOVECASES\"}").status());
    }

    @Test
    void pasteInsertsCopiesAtTheTarget() throws Exception {
        int id = openCsv(CSV);
        // Copies of Ann and Cy go in at index 1 while the sources stay, giving Ann, Ann, Cy, Bob,
        // Cy.
        assertEquals(204, call("PUT", "datasets/" + id + "/cases",
                "{\"sourceIndexes\": [0,2], \"targetIndex\": 1, \"operation\": \"PASTECASES\"}").status());
        assertEquals("[[30.0,\"Ann\"],[30.0,\"Ann\"],[41.0,\"Cy\"],[25.0,\"Bob\"],[41.0,\"Cy\"]]", cases(id));
        // When the target index is itself one of the sources, only Ann is expected to be copied,
        // giving four cases rather than five.
        int onTarget = openCsv(CSV);
        assertEquals(204, call("PUT", "datasets/" + onTarget + "/cases",
                "{\"sourceIndexes\": [0,1], \"targetIndex\": 1, \"operation\": \"PASTECASES\"}").status());
        assertEquals("[[30.0,\"Ann\"],[30.0,\"Ann\"],[25.0,\"Bob\"],[41.0,\"Cy\"]]", cases(onTarget));
    }

    @Test
    void clearColumnsEmptiesEveryCell() throws Exception {
        int id = openCsv(CSV);
        // Clearing sets numeric cells to null and string cells to "".
        assertEquals(204, call("PUT", "datasets/" + id + "/cases/column", "{\"varIndexes\": [0,1]}").status());
        assertEquals("[[null,\"\"],[null,\"\"],[null,\"\"]]", cases(id));
        // With only 2 columns, index 2 is rejected with 400.
        assertEquals(400, call("PUT", "datasets/" + id + "/cases/column", "{\"varIndexes\": [2]}").status());
    }

    @Test
    void getColumnsAnswersRowsOfTheChosenColumns() throws Exception {
        int id = openCsv(CSV);
        // endCol is inclusive, so 0 to 1 returns both columns for every row. The reply body is a
        // bare array.
        assertEquals("[[30.0,\"Ann\"],[25.0,\"Bob\"],[41.0,\"Cy\"]]",
                call("GET", "datasets/" + id + "/cases/column?startCol=0&endCol=1", null).body());
        // endCol past the last column returns an empty array rather than an error.
        assertEquals("[]", call("GET", "datasets/" + id + "/cases/column?startCol=0&endCol=2", null).body());
    }

    @Test
    void formatMatchesShowsCellsInTheVariableFormat() throws Exception {
        int id = openCsv(CSV);
        // Rows 0 and 2 show with two decimals. Row 7 does not exist and is dropped, so three
        // indexes give two strings.
        assertEquals("[\"30.00\",\"41.00\"]", call("POST", "datasets/" + id + "/cases/format/matches",
                "{\"targetIndex\": 0, \"sourceIndexes\": [0,2,7]}").body());
        // A large value comes back in full with its two decimals.
        call("PUT", "datasets/" + id + "/cases/1/0", "{\"value\": 123456789.12}");
        assertEquals("[\"123456789.12\"]", call("POST", "datasets/" + id + "/cases/format/matches",
                "{\"targetIndex\": 0, \"sourceIndexes\": [1]}").body());
        call("PUT", "datasets/" + id + "/cases/2/0", "{\"value\": null}");
        assertEquals("[\"\"]", call("POST", "datasets/" + id + "/cases/format/matches",
                "{\"targetIndex\": 0, \"sourceIndexes\": [2]}").body());
        // A cleared cell keeps its place as "", while a row that does not exist is dropped.
        assertEquals("[\"30.00\",\"\"]", call("POST", "datasets/" + id + "/cases/format/matches",
                "{\"targetIndex\": 0, \"sourceIndexes\": [0,2]}").body());
        // Switches column 0 to an ADATE format, width 10, so the formatted text follows the new
        // format.
        call("PATCH", "datasets/" + id + "/variables/0/false/false",
                "{\"newVariable\": {\"format\": {\"type\": \"ADATE\", \"width\": 10, \"decimal\": 0}}, \"oldVariable\": {}}");
        // The two pasted values differ by 86400, and the dates expected below are consecutive
        // days.
        call("PUT", "datasets/" + id + "/cases/0/0", "{\"value\": [[13905446400],[13905532800]]}");
        assertEquals("[\"06/06/2023\",\"06/07/2023\"]", call("POST", "datasets/" + id + "/cases/format/matches",
                "{\"targetIndex\": 0, \"sourceIndexes\": [0,1]}").body());
    }
}
