// Stand-in for the host's undoable variable change: puts the new variables in place when made, converting
// the cells of a variable whose type changes; no history is kept.
package com.spss.reactui.data.undo;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;

import java.util.Vector;

public class ReactModifyVariableEdit {

    public ReactModifyVariableEdit(ISpssDataSrc source, int index, Vector<ISpssVariable> newVariables,
                                   Vector<ISpssVariable> oldVariables, boolean wasDirty, boolean undo) {
        DataDocument document = (DataDocument) source;
        for (int i = 0; i < newVariables.size() && i < oldVariables.size() && index + i < document.columnCount(); i++) {
            document.convertColumn(index + i, oldVariables.get(i).getFormat(), newVariables.get(i));
        }
        document.replaceVariables(index, newVariables);
    }
}
