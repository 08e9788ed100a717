// Stand-in for the host's undoable variable delete: deletes the variables when made; no history is kept.
package com.spss.reactui.data.undo;

import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;

import java.util.Arrays;

public class ReactDeleteVariablesEdit {

    public ReactDeleteVariablesEdit(ISpssDataSrc source, int[] indices, boolean wasDirty, boolean undo) {
        int[] sorted = Arrays.stream(indices).distinct().sorted().toArray();
        for (int i = sorted.length - 1; i >= 0; i--) {
            source.deleteVariables(sorted[i], sorted[i]);
        }
    }
}
