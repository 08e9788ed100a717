// Stand-in for the host's column reader: the cells of one variable.
package com.spss.java_client.core.documents.data.dictionary;

public class ColumnDataProvider {
    private final ISpssDataSrc source;

    public ColumnDataProvider(ISpssDataSrc source) {
        this.source = source;
    }

    public OBS[] getColumn(int column) {
        return getColumnData(column, 0, source.getCacheMgr().rowCount());
    }

    /** Rows from start up to, not including, end. */
    public OBS[] getColumnData(int column, long start, long end) {
        end = Math.min(end, source.getCacheMgr().rowCount());
        start = Math.max(0, Math.min(start, end));
        OBS[] cells = new OBS[(int) (end - start)];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = source.getCacheMgr().getCellValue(start + i, column);
        }
        return cells;
    }
}
