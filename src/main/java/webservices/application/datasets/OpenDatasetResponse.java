/*
 * Response describing a data document: its numeric id, its name, a case count and a column count,
 * written through the four getters.
 */
package webservices.application.datasets;

import com.spss.java_client.core.documents.data.IDataDocument;

public class OpenDatasetResponse {

    private int id;

    private String name;

    private long rowCount;

    private int columnCount;

    /**
     * Only rowCount comes from the caller; id, name and columnCount are read from the document
     * once, here, so later changes to it don't reach the response, and a null document throws
     * NullPointerException.
     */
    public OpenDatasetResponse(IDataDocument dataDocument, long rowCount) {
        this.id = dataDocument.getDatasetId().asInt();
        this.name = dataDocument.getDatasetName();
        this.rowCount = rowCount;
        this.columnCount = dataDocument.columnCount();
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }
}
