// Stand-in for the host's value label map: values and their labels.
package com.spss.java_client.core.documents.data.dictionary.value_labels;

import com.spss.java_client.core.documents.data.dictionary.OBS;

import java.util.TreeMap;

/**
 * Keeps an id and a value-to-label TreeMap; getMap returns that same map, not a copy.
 */
public class ValueLabelMap implements IValueLabelMap {
    private final SpssVLMapId id;
    private final TreeMap<OBS, String> map;

    public ValueLabelMap() {
        this(null, new TreeMap<>());
    }

    public ValueLabelMap(SpssVLMapId id, TreeMap<OBS, String> map) {
        this.id = id;
        this.map = map;
    }

    public TreeMap<OBS, String> getMap() {
        return map;
    }
}
