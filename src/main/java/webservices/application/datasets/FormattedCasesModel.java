/*
 * Request body pairing one int target index with a vector of int source indexes; an omitted
 * targetIndex reads as 0 because it is a primitive, while omitted sourceIndexes stays null.
 */
package webservices.application.datasets;

import java.util.Vector;

public class FormattedCasesModel {

    private int targetIndex;

    private Vector<Integer> sourceIndexes;

    public int getTargetIndex() {
        return this.targetIndex;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public Vector<Integer> getSourceIndexes() {
        return this.sourceIndexes;
    }

    public void setSourceIndexes(Vector<Integer> sourceIndexes) {
        this.sourceIndexes = sourceIndexes;
    }
}
