// Stand-in for the host's undoable row insert: inserts the rows when made; no history is kept.
package com.spss.reactui.data.undo;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;

public class ReactRowInsertEdit {

    public ReactRowInsertEdit(ISpssDataSrc source, long at, long count, boolean undo) {
        ((DataDocument) source).insertRows(at, count);
    }
}
