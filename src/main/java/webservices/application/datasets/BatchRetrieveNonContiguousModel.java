/*
 * Mutable holder for three lists: nested integer lists, nested boolean lists and a list of longs.
 * Each setter stores the list reference it is given and each getter returns that same reference,
 * so callers share the list objects. Fields stay null until set.
 */
package webservices.application.datasets;

import java.util.ArrayList;

public class BatchRetrieveNonContiguousModel {

    private ArrayList<ArrayList<Integer>> sourceIndexes;

    private ArrayList<ArrayList<Boolean>> sourceColumns;

    private ArrayList<Long> sourceRows;

    public ArrayList<ArrayList<Integer>> getSourceIndexes() {
        return this.sourceIndexes;
    }

    public void setSourceIndexes(ArrayList<ArrayList<Integer>> sourceIndexes) {
        this.sourceIndexes = sourceIndexes;
    }

    public ArrayList<ArrayList<Boolean>> getSourceColumns() {
        return this.sourceColumns;
    }

    public void setSourceColumns(ArrayList<ArrayList<Boolean>> sourceColumns) {
        this.sourceColumns = sourceColumns;
    }

    public ArrayList<Long> getSourceRows() {
        return this.sourceRows;
    }

    public void setSourceRows(ArrayList<Long> sourceRows) {
        this.sourceRows = sourceRows;
    }
}
