// Stand-in for the host's variable name checks.
package com.spss.java_client.core.documents.data;

import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;

import java.util.List;
import java.util.Vector;

public class VarNameValidator {

    public static Vector<String> getVariableNames(ISpssDataSrc source) {
        Vector<String> names = new Vector<>();
        DataDocument document = (DataDocument) source;
        for (int i = 0; i < document.columnCount(); i++) {
            names.add(document.getVariable(i).getName());
        }
        return names;
    }

    /** The base, or the base with the smallest number that makes it unique; names compare case-insensitively. */
    public static String generateUniqueSpssName(String base, List<String> names, boolean userInitiated) {
        String name = base;
        for (int n = 1; contains(names, name); n++) {
            name = base + n;
        }
        return name;
    }

    private static boolean contains(List<String> names, String name) {
        return names.stream().anyMatch(name::equalsIgnoreCase);
    }
}
