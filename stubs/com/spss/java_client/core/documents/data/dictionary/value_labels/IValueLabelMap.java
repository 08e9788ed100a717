// Stand-in for the host's value labels of a variable.
package com.spss.java_client.core.documents.data.dictionary.value_labels;

import com.spss.java_client.core.documents.data.dictionary.OBS;

import java.util.TreeMap;

public interface IValueLabelMap {

    TreeMap<OBS, String> getMap();
}
