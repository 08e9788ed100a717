// Stand-in for the host's chart data helper: histogram and box plot data from weighted values.
package com.spss.java_client.core.documents.output.chart.graphservice;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class ChartDataUtil {

    /** One {value, count} object per value that has both; the format is not needed here. */
    public static JSONArray getHistogramData(Double[] values, Double[] counts, SPSS_Format format) {
        JSONArray bins = new JSONArray();
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null && counts[i] != null) {
                JSONObject bin = new JSONObject();
                bin.put("value", values[i]);
                bin.put("count", counts[i]);
                bins.add(bin);
            }
        }
        return bins;
    }

    /** name, min, q1, median, q3 and max of the values, each counted as often as its count says; null when there are none. */
    public static JSONObject getBoxPlotData(String name, Double[] values, Double[] counts) {
        int total = 0;
        for (int i = 0; values != null && i < values.length; i++) {
            total += values[i] != null && counts[i] != null ? (int) Math.round(counts[i]) : 0;
        }
        double[] cases = new double[total];
        int filled = 0;
        for (int i = 0; total > 0 && i < values.length; i++) {
            if (values[i] != null && counts[i] != null) {
                int count = (int) Math.round(counts[i]);
                Arrays.fill(cases, filled, filled + count, values[i]);
                filled += count;
            }
        }
        if (cases.length == 0) {
            return null;
        }
        Arrays.sort(cases);
        Percentile percentile = new Percentile().withEstimationType(Percentile.EstimationType.R_6);
        percentile.setData(cases);
        JSONObject box = new JSONObject();
        box.put("name", name);
        box.put("min", cases[0]);
        box.put("q1", percentile.evaluate(25));
        box.put("median", percentile.evaluate(50));
        box.put("q3", percentile.evaluate(75));
        box.put("max", cases[cases.length - 1]);
        return box;
    }
}
