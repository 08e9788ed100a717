/*
 * Response holding cases as rows of Objects, a name and a long row count, written by Jackson
 * through the getters; rowCount is passed in, not taken from cases.length.
 */
package webservices.application.datasets;

public class GetCasesModel {

    private Object[][] cases;

    private String name;

    private long rowCount;

    public GetCasesModel(Object[][] cases, String name, long rowCount) {
        this.cases = cases;
        this.name = name;
        this.rowCount = rowCount;
    }

    public Object[][] getCases() {
        return this.cases;
    }

    public String getName() {
        return this.name;
    }

    public long getRowCount() {
        return this.rowCount;
    }
}
