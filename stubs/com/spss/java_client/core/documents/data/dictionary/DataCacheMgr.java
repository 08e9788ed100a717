// Stand-in for the host's cell cache, which pages cells in from the engine. Here the cells live in
// memory, so every cell counts as cached and reads and writes go straight to the table.
package com.spss.java_client.core.documents.data.dictionary;

import java.util.ArrayList;
import java.util.List;

public class DataCacheMgr {
    /** One list of cells per row. */
    private final List<List<OBS>> rows = new ArrayList<>();

    public boolean isCellCached(long row, int column) {
        return true;
    }

    public void pageAhead(long row, int column, int count) {
    }

    public void clearCache() {
    }

    public long rowCount() {
        return rows.size();
    }

    public List<List<OBS>> rows() {
        return rows;
    }

    /** Null for a cell outside the table. */
    public OBS getCellValue(long row, int column) {
        if (row < 0 || row >= rows.size() || column < 0 || column >= rows.get((int) row).size()) {
            return null;
        }
        return rows.get((int) row).get(column);
    }

    /** A cell outside the table is left alone. */
    public void setCellValue(long row, int column, OBS value, boolean notify, boolean userInitiated) {
        if (getCellValue(row, column) != null) {
            OBS copy = new OBS();
            copy.set(value);
            rows.get((int) row).set(column, copy);
        }
    }
}
