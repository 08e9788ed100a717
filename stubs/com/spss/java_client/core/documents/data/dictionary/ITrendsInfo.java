// Stand-in for the host's trends information of a dataset: its date and time variables.
package com.spss.java_client.core.documents.data.dictionary;

import java.util.List;

public interface ITrendsInfo {

    List<String> getDateVariableNames();
}
