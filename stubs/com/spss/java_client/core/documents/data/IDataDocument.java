// Stand-in for the host's open data document.
package com.spss.java_client.core.documents.data;

import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.OBS;

import java.io.File;

public interface IDataDocument {

    LocallyUniqueId getDatasetId();

    String getDatasetName();

    void setDatasetName(String name);

    String getDocName();

    ISpssDataSrc getDataSrc();

    long rowCount();

    int columnCount();

    /** Null for an index outside the dictionary. */
    ISpssVariable getVariable(int index);

    OBS getCellValue(long row, int column);

    /** True when the dataset has no variables. */
    boolean isDocumentEmpty();

    void releaseMemory();

    /** Writes the dataset as CSV; false when the file can't be written. */
    boolean saveDocument(File file, boolean userInitiated);

    void closeDocument();
}
