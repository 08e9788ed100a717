/*
 * Request body holding a list of index lists, which Jackson fills through the setter; an absent
 * field stays null.
 */
package webservices.application.datasets;

import java.util.ArrayList;

public class BatchRetrievalModel {

    private ArrayList<ArrayList<Integer>> sourceIndexes;

    public ArrayList<ArrayList<Integer>> getSourceIndexes() {
        return this.sourceIndexes;
    }

    public void setSourceIndexes(ArrayList<ArrayList<Integer>> sourceIndexes) {
        this.sourceIndexes = sourceIndexes;
    }
}
