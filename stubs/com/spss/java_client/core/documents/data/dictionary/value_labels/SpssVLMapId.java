// Stand-in for the host's id of a value label map.
package com.spss.java_client.core.documents.data.dictionary.value_labels;

import java.util.concurrent.atomic.AtomicInteger;

public class SpssVLMapId {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private final int id;

    private SpssVLMapId(int id) {
        this.id = id;
    }

    public static SpssVLMapId next() {
        return new SpssVLMapId(NEXT.getAndIncrement());
    }
}
