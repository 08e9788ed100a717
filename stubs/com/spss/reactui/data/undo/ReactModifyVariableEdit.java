// Stand-in for the host's undoable variable change: puts the new variables in place when made; no history is kept.
package com.spss.reactui.data.undo;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;

import java.util.Vector;

public class ReactModifyVariableEdit {

    public ReactModifyVariableEdit(ISpssDataSrc source, int index, Vector<ISpssVariable> newVariables,
                                   Vector<ISpssVariable> oldVariables, boolean wasDirty, boolean undo) {
        ((DataDocument) source).replaceVariables(index, newVariables);
    }
}
