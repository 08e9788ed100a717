/*
 * Request body listing int variable indexes; Jackson fills it through the setter, and an absent
 * field stays null.
 */
package webservices.application.datasets;

import java.util.ArrayList;

public class ClearColumnCellsModel {

    private ArrayList<Integer> varIndexes;

    public ArrayList<Integer> getVarIndexes() {
        return this.varIndexes;
    }

    public void setVarIndexes(ArrayList<Integer> varIndexes) {
        this.varIndexes = varIndexes;
    }
}
