// Stand-in for the host's data manager: the open datasets of the process, and the messages that
// the host sends the engine about them.
package com.spss.java_client.core.documents.data;

import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.documents.data.dictionary.DataVariable;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.java_client.core.server.messages.DataEditorMsg.FindValueMsg;
import com.spss.java_client.core.server.messages.DataEditorMsg.FindValuesMsg;
import com.spss.java_client.core.server.messages.DataEditorMsg.RowRange;
import com.spss.reactui.data.ReactDataMgrObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class DataMgr {
    private static final DataMgr INSTANCE = new DataMgr();
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final LocallyUniqueId NONE = new LocallyUniqueId(0);

    private final List<DataDocument> documents = new ArrayList<>();
    private int nextId = 1;
    private LocallyUniqueId activeId = NONE;
    private LocallyUniqueId activeBackendId = NONE;

    public static DataMgr getDataMgr() {
        return INSTANCE;
    }

    /** A new empty dataset, made the active one here and in the engine. */
    public synchronized IDataDocument newDocument() {
        DataDocument document = new DataDocument(new LocallyUniqueId(nextId), "DataSet" + nextId);
        nextId++;
        documents.add(document);
        activeId = document.getDatasetId();
        activeBackendId = activeId;
        return document;
    }

    /**
     * Opens a CSV file whose first line names the variables. A column whose non-empty cells are all
     * numbers is numeric (F8.2, scale), any other a string as wide as its longest cell (nominal).
     * Null when the file can't be read; an empty dataset when it holds no names.
     */
    public synchronized IDataDocument openDocument(File file) {
        List<List<String>> records;
        try {
            records = CsvFile.read(file);
        } catch (IOException e) {
            return null;
        }
        if (records.isEmpty() || String.join("", records.get(0)).isBlank()) {
            return newDocument();
        }
        List<String> names = records.get(0);
        List<List<String>> rows = records.subList(1, records.size());
        List<ISpssVariable> variables = new ArrayList<>();
        for (int col = 0; col < names.size(); col++) {
            boolean numeric = true;
            int width = 1;
            for (List<String> row : rows) {
                String cell = col < row.size() ? row.get(col).trim() : "";
                numeric &= cell.isEmpty() || NUMBER.matcher(cell).matches();
                width = Math.max(width, cell.length());
            }
            variables.add(new DataVariable((short) (numeric ? 0 : width), names.get(col).trim()));
        }
        DataDocument document = (DataDocument) newDocument();
        document.insertVariables(0, variables);
        document.insertRows(0, rows.size());
        for (int r = 0; r < rows.size(); r++) {
            for (int col = 0; col < variables.size() && col < rows.get(r).size(); col++) {
                String cell = rows.get(r).get(col);
                OBS value = variables.get(col).getType() == 0
                        ? new OBS(cell.isBlank() ? OBS.SYSMIS : Double.parseDouble(cell.trim())) : new OBS(cell);
                document.getCacheMgr().setCellValue(r, col, value, false, false);
            }
        }
        return document;
    }

    public synchronized IDataDocument findDataDocument(LocallyUniqueId id) {
        for (DataDocument document : documents) {
            if (document.getDatasetId().equals(id)) {
                return document;
            }
        }
        return null;
    }

    public synchronized ISpssDataSrc getDataSource(LocallyUniqueId id) {
        return (ISpssDataSrc) findDataDocument(id);
    }

    public synchronized IDataDocument getDataDocument(int index) {
        return documents.get(index);
    }

    public synchronized int getDataDocumentCount() {
        return documents.size();
    }

    public synchronized int dataSourceCount() {
        return documents.size();
    }

    public synchronized void closeDocument(IDataDocument document) {
        documents.remove(document);
        LocallyUniqueId last = documents.isEmpty() ? NONE : documents.get(documents.size() - 1).getDatasetId();
        if (document.getDatasetId().equals(activeId)) {
            activeId = last;
        }
        if (document.getDatasetId().equals(activeBackendId)) {
            activeBackendId = last;
        }
    }

    public synchronized LocallyUniqueId getActiveDocumentId() {
        return activeId;
    }

    public synchronized void setActiveDocumentId(LocallyUniqueId id) {
        activeId = id;
    }

    /** The dataset that the engine works on. */
    public synchronized LocallyUniqueId getActiveBackendDocumentId() {
        return activeBackendId;
    }

    public synchronized void setActiveBackendDocumentId(LocallyUniqueId id) {
        activeBackendId = id;
    }

    public synchronized void deleteDataRow(LocallyUniqueId id, long row, boolean userInitiated) {
        deleteDataRows(id, row, row, userInitiated);
    }

    /** Deletes the rows first to last, inclusive. */
    public synchronized void deleteDataRows(LocallyUniqueId id, long first, long last, boolean userInitiated) {
        ((DataDocument) findDataDocument(id)).deleteRows(first, last);
    }

    public synchronized void sendMoveRowsMsg(LocallyUniqueId id, Vector<Long> rows, long target, boolean userInitiated) {
        ((DataDocument) findDataDocument(id)).moveRows(rows, target);
    }

    /** Tells the engine of a move that the data source has made; with one shared store there is nothing to change. */
    public void sendMoveVarsMsg(LocallyUniqueId id, Vector<Integer> indexes, int target, boolean userInitiated) {
    }

    /** Tells the engine of a delete that the data source has made; with one shared store there is nothing to change. */
    public void sendDeleteVarsMsg(LocallyUniqueId id, Vector<ISpssVariable> variables, boolean userInitiated) {
    }

    /**
     * Finds the rows in the range whose shown text (trimmed string, number in the variable's format,
     * or with searchLabels the value's label where it has one) matches, at most max rows in all,
     * and hands the columns to the thread registered with ReactDataMgrObserver.
     */
    public void sendFindValuesMsg(LocallyUniqueId id, Vector<FindValuesMsg.ColumnFind> columns, String match,
                                  RowRange range, int fetchRows, boolean caseSensitive, boolean searchLabels,
                                  FindValueMsg.SearchType searchType, FindValueMsg.ActionE action, int max) {
        IDataDocument document = findDataDocument(id);
        String wanted = caseSensitive ? match : match.toLowerCase();
        int found = 0;
        for (FindValuesMsg.ColumnFind column : columns) {
            int index = document.getDataSrc().findVarIndex(column.getColumn());
            ISpssVariable variable = document.getVariable(index);
            for (long row = range.getStart(); row < Math.min(range.getEnd(), document.rowCount()) && found < max; row++) {
                OBS value = document.getCellValue(row, index);
                String label = searchLabels ? variable.getValueLabels().getMap().get(value) : null;
                String shown;
                if (label != null) {
                    shown = label;
                } else if (value.isString()) {
                    shown = SPSS_Format.rightTrim(value.getString());
                } else if (value.isEmpty()) {
                    continue;
                } else {
                    shown = DataDocument.showNumber(value.getNum(), variable.getFormat());
                }
                if (!caseSensitive) {
                    shown = shown.toLowerCase();
                }
                boolean matches;
                switch (searchType) {
                case contains: matches = shown.contains(wanted); break;
                case startsWith: matches = shown.startsWith(wanted); break;
                case endsWith: matches = shown.endsWith(wanted); break;
                default: matches = shown.equals(wanted); break;
                }
                if (matches) {
                    column.getRows().add(row);
                    found++;
                }
            }
        }
        ReactDataMgrObserver.getReactDataMgrObserver().findValuesDone(columns);
    }
}
