package webservices.application.datasets;

import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

import java.util.ArrayList;

/**
 * All cases of a dataset, filled one cell at a time: the variable types first, then the cells of
 * each case in column order, each case closed by addCase.
 */
public class GetCasesResponse {

    private String name;

    private int columnCount;

    private ArrayList<Short> variableTypes = new ArrayList<>();

    private ArrayList<ArrayList<Object>> cases = new ArrayList<>();

    private ArrayList<Object> currentCase = new ArrayList<>();

    public GetCasesResponse(String name, int columnCount) {
        this.name = name;
        this.columnCount = columnCount;
    }

    public String getName() {
        return this.name;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public ArrayList<Short> getVariableTypes() {
        return this.variableTypes;
    }

    public ArrayList<ArrayList<Object>> getCases() {
        return this.cases;
    }

    /** Type 0 is numeric; any other is the width of a string variable. */
    public void setVariableType(short type) {
        this.variableTypes.add(type);
    }

    /** The next cell of the current case: trimmed text for a string variable, the number or null for a numeric one. */
    public void setCellValue(OBS value) {
        if (this.variableTypes.get(this.currentCase.size()) != 0) {
            this.currentCase.add(SPSS_Format.rightTrim(value.getString()));
        } else {
            this.currentCase.add(value.isEmpty() ? null : value.getNum());
        }
    }

    public void addCase() {
        this.cases.add(this.currentCase);
        this.currentCase = new ArrayList<>();
    }
}
