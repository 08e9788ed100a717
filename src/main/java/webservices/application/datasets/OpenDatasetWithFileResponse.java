/*
 * Extends the open response with a long length and a date string; Jackson writes the inherited id,
 * name, rowCount and columnCount alongside length and dateModified, with the date as whatever text
 * the caller passes.
 */
package webservices.application.datasets;

import com.spss.java_client.core.documents.data.IDataDocument;

public class OpenDatasetWithFileResponse extends OpenDatasetResponse {

    private long length;

    private String dateModified;

    public OpenDatasetWithFileResponse(IDataDocument dataDocument, long rowCount, long length, String dateModified) {
        super(dataDocument, rowCount);
        this.length = length;
        this.dateModified = dateModified;
    }

    public long getLength() {
        return this.length;
    }

    public String getDateModified() {
        return this.dateModified;
    }
}
