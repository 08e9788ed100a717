// Stand-in for the host's data source: the dictionary and cells of an open dataset.
package com.spss.java_client.core.documents.data.dictionary;

import java.util.Vector;

public interface ISpssDataSrc {

    DataCacheMgr getCacheMgr();

    String getDatasetName();

    ISpssVariable makeVariable(short type, String name);

    void moveVariables(Vector<Integer> sourceIndexes, int targetIndex, boolean userInitiated, boolean undo);

    /** Deletes the variables first to last, inclusive, with their cells. */
    void deleteVariables(int first, int last);

    int findVarIndex(int variableId);

    ITrendsInfo getTrendsInfo();

    boolean hasPendingTransformation();

    int getNSplitVars();
}
