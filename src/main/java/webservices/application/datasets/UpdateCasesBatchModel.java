/*
 * Request body of row lists whose inner lists are untyped, so Jackson fills them with its default
 * Java types for each JSON value.
 */
package webservices.application.datasets;

import java.util.ArrayList;

public class UpdateCasesBatchModel {

    private ArrayList<ArrayList> values;

    public ArrayList<ArrayList> getValues() {
        return this.values;
    }

    public void setValues(ArrayList<ArrayList> values) {
        this.values = values;
    }
}
