/*
 * Tests the variables endpoints of an open dataset over HTTP: describing, appending, inserting,
 * updating, moving and deleting variables, listing categories and unique values, and searching one
 * column or several. Each test opens its own CSV and checks both the variable metadata and the
 * cells, since changing a format or the order of variables also changes or moves the cases.
 * names(id) and rows(path) turn replies into short strings, which keeps the expected values
 * readable.
 */
package webservices.application.datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

import webservices.HttpTestBase;

class DatasetVariablesControllerTest extends HttpTestBase {
    /**
     * Four rows are used. Ann and ann test case sensitivity, the empty name in the last row gives
     * a blank category, and the repeated age 30 tests duplicates.
     */
    private static final String CSV = "age,name\n30,Ann\n25,Bob\n41,ann\n30,\n";
    /**
     * A full numeric variable description. The label key 2.04 and the format's single decimal let
     * the append test check that keys are rounded, and the missing values hold two trailing nulls.
     */
    private static final String GROUP = "{\"name\": \"grp\", \"label\": \"Group\", \"columnWidth\": 6, \"type\": 0,"
            + " \"role\": \"target\", \"measurementLevel\": \"nominal\", \"alignment\": 2,"
            + " \"format\": {\"decimal\": 1, \"type\": \"F\", \"width\": 5}, \"missingValues\": [1, 9, null, null],"
            + " \"valueLabels\": {\"1\": \"one\", \"2.04\": \"two\"}}";

    /**
     * Joins the variable names with spaces and trims the space after the last one, so an order
     * reads like "age grp name".
     */
    private static String names(int id) throws Exception {
        StringBuilder names = new StringBuilder();
        for (JsonNode variable : call("GET", "datasets/" + id + "/variables", null).json().get("variables")) {
            names.append(variable.get("name").asText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    void listAndGetOneDescribeTheVariables() throws Exception {
        int id = openCsv(CSV);
        JsonNode list = call("GET", "datasets/" + id + "/variables", null).json();
        assertEquals(2, list.get("variableCount").asInt());
        assertEquals("age name", names(id));
        JsonNode name = call("GET", "datasets/" + id + "/variables/1", null).json();
        // A string column loaded from CSV is expected to be NOMINAL with alignment 0.
        assertEquals("NOMINAL", name.get("measurementLevel").asText());
        assertEquals(0, name.get("alignment").asInt());
        // Index 2 equals the number of columns and is rejected with 400. An unknown dataset on the
        // next line gives 404.
        assertEquals(400, call("GET", "datasets/" + id + "/variables/2", null).status());
        assertEquals(404, call("GET", "datasets/9999/variables", null).status());
    }

    @Test
    void appendKeepsEveryAttributeAndRoundsLabelValues() throws Exception {
        int id = openCsv(CSV);
        // POST without an index appends at the end, so the count goes from 2 to 3.
        assertEquals(3, call("POST", "datasets/" + id + "/variables", GROUP).json().get("variableCount").asInt());
        JsonNode group = call("GET", "datasets/" + id + "/variables/2", null).json();
        assertEquals("Group", group.get("label").asText());
        assertEquals("target", group.get("role").asText());
        assertEquals(2, group.get("alignment").asInt());
        // The expectation pins how each slot is written: 1 stays an integer, 9 becomes 9.0, and
        // the two nulls remain.
        assertEquals("[1,9.0,null,null]", group.get("missingValues").toString());
        // Label keys come back in the variable's format, which here has one decimal, so 1 becomes
        // 1.0 and 2.04 becomes 2.0.
        assertEquals("{\"1.0\":\"one\",\"2.0\":\"two\"}", group.get("valueLabels").toString());
        // Existing cases get null in the new numeric column.
        assertEquals("[[30.0,\"Ann\",null]]",
                call("GET", "datasets/" + id + "/cases/1/1", null).json().get("cases").toString());
    }

    @Test
    void insertOnePutsTheVariableAtTheIndex() throws Exception {
        int id = openCsv(CSV);
        // Inserting at index 1 answers 201 and puts grp between age and name.
        assertEquals(201, call("POST", "datasets/" + id + "/variables/1/false", GROUP).status());
        assertEquals("age grp name", names(id));
    }

    @Test
    void insertSeveralNeedsTheRightCount() throws Exception {
        int id = openCsv(CSV);
        // The replace only touches the lowercase name, since the label Group starts with a capital
        // and is left alone.
        String two = "[" + GROUP + "," + GROUP.replace("grp", "grp2") + "]";
        // The path holds the insert index 0 and the count 2, so both new variables go in front of
        // age.
        assertEquals(4, call("POST", "datasets/" + id + "/variables/0/2/false", two).json().get("variableCount").asInt());
        assertEquals("grp grp2 age name", names(id));
        // A count of 3 with only two descriptions in the body is rejected.
        assertEquals(400, call("POST", "datasets/" + id + "/variables/0/3/false", two).status());
    }

    @Test
    void updateOneChangesTheGivenAttributes() throws Exception {
        int id = openCsv(CSV);
        // oldVariable carries the current name, while newVariable renames age and sets the level,
        // labels and missing values.
        String update = "{\"newVariable\": {\"name\": \"years\", \"measurementLevel\": \"ORDINAL\", \"valueLabels\": {\"30\": \"thirty\"},"
                + " \"missingValues\": [2, 40, 50, null]}, \"oldVariable\": {\"name\": \"age\"}}";
        assertEquals(204, call("PATCH", "datasets/" + id + "/variables/0/false/false", update).status());
        JsonNode years = call("GET", "datasets/" + id + "/variables/0", null).json();
        assertEquals("years", years.get("name").asText());
        assertEquals("ORDINAL", years.get("measurementLevel").asText());
        // The label key 30 comes back as 30.00, matching the two decimals shown for age elsewhere.
        assertEquals("{\"30.00\":\"thirty\"}", years.get("valueLabels").toString());
        // The first slot stays the integer 2, and the others become doubles or stay null.
        assertEquals("[2,40.0,50.0,null]", years.get("missingValues").toString());
        // Index 5 does not exist and is rejected with 400.
        assertEquals(400, call("PATCH", "datasets/" + id + "/variables/5/false/false", update).status());
        call("PATCH", "datasets/" + id + "/variables/0/false/false", "{\"newVariable\": {\"format\": {\"type\": \"F\","
                + " \"width\": 8, \"decimal\": 0}, \"missingValues\": [0, 1.5, -3000000000, 7]}, \"oldVariable\": {}}");
        // With an F format and no decimals, 7 in the last slot stays an integer, and -3000000000,
        // which lies outside the int range, prints as -3.0E9.
        assertEquals("[0,1.5,-3.0E9,7]", call("GET", "datasets/" + id + "/variables/0", null).json().get("missingValues").toString());

        // Column n holds 1.5 and an empty cell, and column s holds "a" and "7", so the two PATCHes
        // below can convert in both directions.
        int typed = openCsv("n,s\n1.5,a\n,7\n");
        // Numeric to string uses the old F format with 2 decimals, so 1.5 becomes "1.50" and the
        // empty cell becomes "".
        call("PATCH", "datasets/" + typed + "/variables/0/false/false", "{\"newVariable\": {\"format\":"
                + " {\"type\": \"A\", \"width\": 8, \"decimal\": 0}}, \"oldVariable\": {\"format\": {\"type\": \"F\", \"width\": 8, \"decimal\": 2}}}");
        // String to numeric turns "7" into 7.0, while "a" cannot be read as a number and becomes
        // null.
        call("PATCH", "datasets/" + typed + "/variables/1/false/false", "{\"newVariable\": {\"format\":"
                + " {\"type\": \"F\", \"width\": 8, \"decimal\": 2}}, \"oldVariable\": {\"format\": {\"type\": \"A\", \"width\": 1, \"decimal\": 0}}}");
        assertEquals("[[\"1.50\",null],[\"\",7.0]]",
                call("GET", "datasets/" + typed + "/cases", null).json().get("cases").toString());
    }

    @Test
    void updateSeveralSetsTheSameAttributesButNoName() throws Exception {
        int id = openCsv(CSV);
        // Both variables get the same label and role from one request.
        assertEquals(204, call("PATCH", "datasets/" + id + "/variables/false/false",
                "{\"indexes\": [0,1], \"attributes\": {\"label\": \"L\", \"role\": \"both\"}}").status());
        for (JsonNode variable : call("GET", "datasets/" + id + "/variables", null).json().get("variables")) {
            assertEquals("L", variable.get("label").asText());
            assertEquals("both", variable.get("role").asText());
        }
        // Giving age an A format turns 30 into the string "30.00".
        assertEquals(204, call("PATCH", "datasets/" + id + "/variables/false/false",
                "{\"indexes\": [0], \"attributes\": {\"format\": {\"type\": \"A\", \"width\": 8, \"decimal\": 0}}}").status());
        assertEquals("[\"30.00\",\"Ann\"]", call("GET", "datasets/" + id + "/cases", null).json().get("cases").get(0).toString());
        // A name among the shared attributes is rejected, since every listed variable would get
        // the same name.
        assertEquals(400, call("PATCH", "datasets/" + id + "/variables/false/false",
                "{\"indexes\": [0,1], \"attributes\": {\"name\": \"same\"}}").status());
        // An index that does not exist is rejected with 400.
        assertEquals(400, call("PATCH", "datasets/" + id + "/variables/false/false",
                "{\"indexes\": [7], \"attributes\": {\"label\": \"L\"}}").status());
    }

    @Test
    void moveTakesTheCellsAlong() throws Exception {
        int id = openCsv("a,b,c\n1,2,3\n");
        // Moving variable 0 to index 2 gives b c a, and the cells move with their columns.
        assertEquals(204, call("PUT", "datasets/" + id + "/variables", "{\"sourceIndexes\": [0], \"targetIndex\": 2}").status());
        assertEquals("b c a", names(id));
        assertEquals("[[2.0,3.0,1.0]]", call("GET", "datasets/" + id + "/cases", null).json().get("cases").toString());
    }

    @Test
    void deleteOneAndSeveral() throws Exception {
        int id = openCsv("a,b,c,d\n1,2,3,4\n");
        // Deleting b leaves a, c and d. Index 3 then no longer exists, so the next delete gives
        // 400.
        assertEquals(3, call("DELETE", "datasets/" + id + "/variables/1", null).json().get("variableCount").asInt());
        assertEquals(400, call("DELETE", "datasets/" + id + "/variables/3", null).status());
        // Deleting a and d by index in one call leaves only c. Index 1 is then out of range, which
        // gives 400 again.
        assertEquals(1, call("DELETE", "datasets/" + id + "/variables/delete/?var_indices=0&var_indices=2", null)
                .json().get("variableCount").asInt());
        assertEquals("c", names(id));
        assertEquals(400, call("DELETE", "datasets/" + id + "/variables/delete/?var_indices=1", null).status());
        assertEquals("[[3.0]]", call("GET", "datasets/" + id + "/cases", null).json().get("cases").toString());
    }

    @Test
    void categoriesAreTheDistinctValuesOfANominalVariable() throws Exception {
        int id = openCsv(CSV);
        // Categories are the distinct values in the order first seen, compared case-sensitively,
        // with "" for the blank name.
        assertEquals("[\"Ann\",\"Bob\",\"ann\",\"\"]", call("GET", "datasets/" + id + "/variables/categories/1", null).body());
        // startRow is inclusive and endRow exclusive, so rows 1 and 2 give Bob and ann.
        assertEquals("[\"Bob\",\"ann\"]",
                call("GET", "datasets/" + id + "/variables/categories/1?startRow=1&endRow=3", null).body());
        // Column 0 is numeric and has no categories, so the request gives 400.
        assertEquals(400, call("GET", "datasets/" + id + "/variables/categories/0", null).status());
    }

    @Test
    void uniqueValuesAlsoTakeScaleVariables() throws Exception {
        int id = openCsv(CSV);
        // The repeated 30 in row 3 is dropped, and the values keep the order in which they were
        // first seen.
        assertEquals("[30.0,25.0,41.0]", call("GET", "datasets/" + id + "/variables/uniqueValues/0", null).body());
        call("PATCH", "datasets/" + id + "/variables/0/false/false",
                "{\"newVariable\": {\"measurementLevel\": \"unknown\"}, \"oldVariable\": {}}");
        // After the measurement level is set to unknown, unique values give 400.
        assertEquals(400, call("GET", "datasets/" + id + "/variables/uniqueValues/0", null).status());
    }

    @Test
    void matchInColumnFollowsTheMatchOptionAndCase() throws Exception {
        int id = openCsv(CSV);
        String path = "datasets/" + id + "/variables/match/";
        // Option 0 matches the whole value, so ANN without case finds Ann and ann. The next line
        // shows that leaving out caseSensitive gives the same result as false.
        assertEquals("[0,2]", call("GET", path + "1?matchString=ANN&caseSensitive=false&matchOption=0", null).body());
        assertEquals("[0,2]", call("GET", path + "1?matchString=ANN&matchOption=0", null).body());
        assertEquals("[0]", call("GET", path + "1?matchString=Ann&caseSensitive=true&matchOption=0", null).body());
        // Option 1 finds o inside Bob. Options 2 and 3 below match at the start and at the end of
        // the value, as the find test shows with xA.
        assertEquals("[1]", call("GET", path + "1?matchString=o&caseSensitive=false&matchOption=1", null).body());
        assertEquals("[0,2]", call("GET", path + "1?matchString=a&caseSensitive=false&matchOption=2", null).body());
        assertEquals("[1]", call("GET", path + "1?matchString=b&caseSensitive=false&matchOption=3", null).body());
        // A numeric column is matched against its formatted text, so 30.00 finds rows 0 and 3.
        assertEquals("[0,3]", call("GET", path + "0?matchString=30.00&caseSensitive=false&matchOption=0", null).body());
        // Column 2 does not exist and is rejected with 400.
        assertEquals(400, call("GET", path + "2?matchString=a&caseSensitive=false&matchOption=0", null).status());
    }

    @Test
    void findInSeveralColumnsAnswersRowsPerColumnAndTotal() throws Exception {
        int id = openCsv("code,word\n12,ax\n3,b1\n21,xa1\n");
        // With option 1 (contains) and the string 1, codes 12 and 21 match in rows 0 and 2, and
        // words b1 and xa1 match in rows 1 and 2. That gives a total of 4.
        JsonNode found = call("GET", "datasets/" + id + "/variables/matches?var_indices=0&var_indices=1"
                + "&startRow=0&endRow=3&searchLabels=false&matchString=1&caseSensitive=false&matchOption=1", null).json();
        assertEquals(4, found.get("totalMatches").asInt());
        assertEquals(0, found.get("columnMatches").get(0).get("varIndex").asInt());
        assertEquals("[0,2]", found.get("columnMatches").get(0).get("rows").toString());
        assertEquals(1, found.get("columnMatches").get(1).get("varIndex").asInt());
        assertEquals("[1,2]", found.get("columnMatches").get(1).get("rows").toString());
    }

    @Test
    void findFollowsMatchOptionCaseRangeAndLabels() throws Exception {
        int id = openCsv("code,word\n12,Ax\n3,ab\n21,xA\n");
        String path = "datasets/" + id + "/variables/matches?var_indices=1&startRow=0&endRow=3&searchLabels=false&matchString=";
        assertEquals("[0]", rows(path + "ax&caseSensitive=false&matchOption=0"));
        // ax must match Ax exactly when case counts, so no row is found.
        assertEquals("[]", rows(path + "ax&caseSensitive=true&matchOption=0"));
        assertEquals("[0]", rows(path + "AX&matchOption=0"));
        // Starts-with a finds Ax and ab but not xA, and ends-with A on the next line finds only
        // xA.
        assertEquals("[0,1]", rows(path + "a&caseSensitive=false&matchOption=2"));
        assertEquals("[2]", rows(path + "A&caseSensitive=false&matchOption=3"));
        // startRow 1 and endRow 2 cover only row 1, so ab is found and xA is not searched.
        assertEquals("[1]", rows("datasets/" + id + "/variables/matches?var_indices=1&startRow=1&endRow=2"
                + "&searchLabels=false&matchString=a&caseSensitive=false&matchOption=1"));
        // The numeric code 12 is matched by its formatted text 12.00.
        assertEquals("[0]", rows("datasets/" + id + "/variables/matches?var_indices=0&startRow=0&endRow=3"
                + "&searchLabels=false&matchString=12.00&caseSensitive=false&matchOption=0"));

        call("PATCH", "datasets/" + id + "/variables/0/false/false",
                "{\"newVariable\": {\"valueLabels\": {\"3\": \"three\"}}, \"oldVariable\": {}}");
        // With searchLabels true, the label three on code 3 is searched, and Three matches it
        // without case.
        assertEquals("[1]", rows("datasets/" + id + "/variables/matches?var_indices=0&startRow=0&endRow=3"
                + "&searchLabels=true&matchString=Three&caseSensitive=false&matchOption=0"));

        // startRow equal to endRow leaves no rows and gives 400. An unknown variable index on the
        // next line does the same.
        assertEquals(400, call("GET", "datasets/" + id + "/variables/matches?var_indices=0&startRow=2&endRow=2"
                + "&searchLabels=false&matchString=1&caseSensitive=false&matchOption=1", null).status());
        assertEquals(400, call("GET", "datasets/" + id + "/variables/matches?var_indices=5&startRow=0&endRow=3"
                + "&searchLabels=false&matchString=1&caseSensitive=false&matchOption=1", null).status());
    }

    /**
     * Returns only the matching rows of the first column in the reply, which is enough for the
     * single-column searches above.
     */
    private static String rows(String path) throws Exception {
        return call("GET", path, null).json().get("columnMatches").get(0).get("rows").toString();
    }
}
