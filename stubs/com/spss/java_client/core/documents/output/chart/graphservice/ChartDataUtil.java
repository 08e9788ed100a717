// Stand-in for the host's chart data helper: histogram and box plot data from weighted values.
package com.spss.java_client.core.documents.output.chart.graphservice;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

public class ChartDataUtil {

    public static JSONArray getHistogramData(Double[] values, Double[] counts, SPSS_Format format) {
        return null;
    }

    public static JSONObject getBoxPlotData(String name, Double[] values, Double[] counts) {
        return null;
    }
}
