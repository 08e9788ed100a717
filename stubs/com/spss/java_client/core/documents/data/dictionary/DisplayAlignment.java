// Stand-in for the host's cell alignments: 0 left, 1 right, 2 center.
package com.spss.java_client.core.documents.data.dictionary;

public enum DisplayAlignment {
    left, right, center;

    public int value() {
        return ordinal();
    }

    public static DisplayAlignment fromShort(short value) {
        return values()[value];
    }
}
