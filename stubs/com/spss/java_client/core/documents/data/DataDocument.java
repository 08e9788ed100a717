// Stand-in for the host's data document and its data source: the variables and cells of one open
// dataset, held in memory.
package com.spss.java_client.core.documents.data;

import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.documents.data.dictionary.DataCacheMgr;
import com.spss.java_client.core.documents.data.dictionary.DataVariable;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.ITrendsInfo;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.shared.core_tools.format.CellValueFormatter;
import com.spss.shared.core_tools.format.ValueFormatter;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class DataDocument implements IDataDocument, ISpssDataSrc {
    private final LocallyUniqueId id;
    private String name;
    private final List<ISpssVariable> variables = new ArrayList<>();
    private final DataCacheMgr cells = new DataCacheMgr();

    public DataDocument(LocallyUniqueId id, String name) {
        this.id = id;
        this.name = name;
    }

    public LocallyUniqueId getDatasetId() { return id; }

    public String getDatasetName() { return name; }

    public void setDatasetName(String name) { this.name = name; }

    public String getDocName() { return name; }

    public ISpssDataSrc getDataSrc() { return this; }

    public DataCacheMgr getCacheMgr() { return cells; }

    public long rowCount() { return cells.rowCount(); }

    public int columnCount() { return variables.size(); }

    /** Null for an index outside the dictionary. */
    public ISpssVariable getVariable(int index) {
        return index >= 0 && index < variables.size() ? variables.get(index) : null;
    }

    public OBS getCellValue(long row, int column) { return cells.getCellValue(row, column); }

    public boolean isDocumentEmpty() { return variables.isEmpty(); }

    public void releaseMemory() { }

    public boolean hasPendingTransformation() { return false; }

    public int getNSplitVars() { return 0; }

    public void closeDocument() {
        DataMgr.getDataMgr().closeDocument(this);
    }

    public boolean saveDocument(File file, boolean userInitiated) {
        List<List<String>> records = new ArrayList<>();
        List<String> names = new ArrayList<>();
        variables.forEach(v -> names.add(v.getName()));
        records.add(names);
        for (List<OBS> row : cells.rows()) {
            List<String> record = new ArrayList<>();
            for (OBS cell : row) {
                if (cell.isString()) {
                    record.add(cell.getString());
                } else {
                    record.add(cell.isEmpty() ? "" : BigDecimal.valueOf(cell.getNum()).stripTrailingZeros().toPlainString());
                }
            }
            records.add(record);
        }
        try {
            CsvFile.write(file, records);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public ISpssVariable makeVariable(short type, String name) {
        return new DataVariable(type, name);
    }

    public int findVarIndex(int variableId) {
        for (int i = 0; i < variables.size(); i++) {
            if (variables.get(i).getId() == variableId) {
                return i;
            }
        }
        return -1;
    }

    public ITrendsInfo getTrendsInfo() {
        List<String> names = new ArrayList<>();
        for (ISpssVariable variable : variables) {
            if (variable.getFormat().getFormatType().isDateOrTimeFormat()) {
                names.add(variable.getName());
            }
        }
        return () -> names;
    }

    /** A new cell of a variable: system-missing for a number, blank for a string. */
    public static OBS newCell(ISpssVariable variable) {
        return variable.getType() == 0 ? new OBS(OBS.SYSMIS) : new OBS("");
    }

    /** Inserts count new rows at the given row (at most at the end). */
    public void insertRows(long at, long count) {
        int index = (int) Math.max(0, Math.min(at, rowCount()));
        for (long n = 0; n < count; n++) {
            List<OBS> row = new ArrayList<>();
            variables.forEach(v -> row.add(newCell(v)));
            cells.rows().add(index, row);
        }
    }

    /** Deletes the rows first to last, inclusive. */
    public void deleteRows(long first, long last) {
        for (long row = Math.min(last, rowCount() - 1); row >= Math.max(0, first); row--) {
            cells.rows().remove((int) row);
        }
    }

    public void moveRows(Collection<Long> rows, long target) {
        List<Integer> indexes = new ArrayList<>();
        rows.forEach(r -> indexes.add(r.intValue()));
        move(cells.rows(), indexes, (int) target);
    }

    /** Inserts the variables at the given index (at most at the end), each with a column of new cells. */
    public void insertVariables(int at, List<ISpssVariable> newVariables) {
        int index = Math.max(0, Math.min(at, variables.size()));
        variables.addAll(index, newVariables);
        for (List<OBS> row : cells.rows()) {
            for (int i = 0; i < newVariables.size(); i++) {
                row.add(index + i, newCell(newVariables.get(i)));
            }
        }
    }

    /** Puts the variables in place of those from the given index on, keeping their cells. */
    public void replaceVariables(int at, List<ISpssVariable> newVariables) {
        for (int i = 0; i < newVariables.size() && at + i < variables.size(); i++) {
            variables.set(at + i, newVariables.get(i));
        }
    }

    /**
     * Converts the cells of a column whose type changes: a number to the text that its old format
     * shows, a text to the number that it reads as in the new variable's format, else system-missing.
     */
    public void convertColumn(int column, SPSS_Format oldFormat, ISpssVariable newVariable) {
        for (List<OBS> row : cells.rows()) {
            OBS cell = row.get(column);
            if (newVariable.getType() != 0 && !cell.isString()) {
                row.set(column, new OBS(cell.isEmpty() ? "" : showNumber(cell.getNum(), oldFormat)));
            } else if (newVariable.getType() == 0 && cell.isString()) {
                row.set(column, CellValueFormatter.stringObsToObs(cell, newVariable.getFormat()));
            }
        }
    }

    /** The text that a number shows in a format. */
    public static String showNumber(double number, SPSS_Format format) {
        Format formatter = new CellValueFormatter().buildFormatter(format);
        if (format.getFormatType().isDateOrTimeFormat()) {
            return formatter.format(new Date(ValueFormatter.convertDateDoubleToLong(number)));
        }
        return formatter.format(number);
    }

    public void deleteVariables(int first, int last) {
        for (int i = Math.min(last, variables.size() - 1); i >= Math.max(0, first); i--) {
            variables.remove(i);
            for (List<OBS> row : cells.rows()) {
                row.remove(i);
            }
        }
    }

    public void moveVariables(Vector<Integer> sourceIndexes, int targetIndex, boolean userInitiated, boolean undo) {
        move(variables, sourceIndexes, targetIndex);
        for (List<OBS> row : cells.rows()) {
            move(row, sourceIndexes, targetIndex);
        }
    }

    /** Takes the items out and puts them back together, in their old order, starting at target of the new order. */
    private static <T> void move(List<T> list, Collection<Integer> indexes, int target) {
        TreeSet<Integer> sorted = new TreeSet<>();
        for (int index : indexes) {
            if (index >= 0 && index < list.size()) {
                sorted.add(index);
            }
        }
        List<T> moved = new ArrayList<>();
        sorted.forEach(i -> moved.add(list.get(i)));
        for (int index : sorted.descendingSet()) {
            list.remove(index);
        }
        list.addAll(Math.max(0, Math.min(target, list.size())), moved);
    }
}
