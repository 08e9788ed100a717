// Stand-in for the host's undoable variable insert: inserts the variables with new cells when made; no history is kept.
package com.spss.reactui.data.undo;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.IDataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;

import java.util.Vector;

public class ReactVariableInsertEdit {

    public ReactVariableInsertEdit(ISpssDataSrc source, IDataDocument document, int at,
                                   Vector<ISpssVariable> variables, boolean undo) {
        ((DataDocument) source).insertVariables(at, variables);
    }
}
