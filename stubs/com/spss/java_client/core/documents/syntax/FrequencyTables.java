// Part of the stand-in for the statistics engine (see SyntaxMgr): the tables that FREQUENCIES writes
// to an OMS destination, as XML in the shape that webservices.models.VariableInfoModel reads.
package com.spss.java_client.core.documents.syntax;

import com.spss.java_client.core.documents.data.DataDocument;
import com.spss.java_client.core.documents.data.dictionary.DataVariable;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

class FrequencyTables {

    /** A variable and its cells, one per case. */
    record Column(ISpssVariable variable, List<OBS> values) {
    }

    /** The cases of a column counted by value: valid ones, user-missing ones and system-missing ones. */
    private static class Tally {
        final TreeMap<OBS, Long> valid = new TreeMap<>();
        final TreeMap<OBS, Long> missing = new TreeMap<>();
        long system;
        long validN;
        long total;
        double[] numbers = new double[0];  // the valid numbers, ascending
    }

    private final Set<String> statistics;
    private final int ntiles;
    private final long limit;

    /**
     * statistics: the keywords of /STATISTICS; ntiles: 0 for no percentiles; limit: the most valid
     * values a Frequencies table is written for (-1 for none).
     */
    FrequencyTables(Set<String> statistics, int ntiles, long limit) {
        this.statistics = statistics;
        this.ntiles = ntiles;
        this.limit = limit;
    }

    /** One Statistics table for all the columns, then a Frequencies table for each (within the limit). */
    String write(List<Column> columns) {
        StringBuilder xml = new StringBuilder("<command command=\"Frequencies\" text=\"Frequencies\">\n");
        xml.append("<pivotTable subType=\"Statistics\" text=\"Statistics\">\n<dimension axis=\"column\" text=\"Variables\">\n");
        Tally[] tallies = new Tally[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            tallies[i] = tally(columns.get(i));
            statistics(xml, columns.get(i).variable(), tallies[i]);
        }
        xml.append("</dimension>\n</pivotTable>\n");
        for (int i = 0; i < columns.size(); i++) {
            if (tallies[i].valid.size() <= limit) {
                frequencies(xml, columns.get(i).variable(), tallies[i]);
            }
        }
        return xml.append("</command>\n").toString();
    }

    private static Tally tally(Column column) {
        DataVariable variable = (DataVariable) column.variable();
        Tally tally = new Tally();
        double[] numbers = new double[column.values().size()];
        for (OBS cell : column.values()) {
            OBS key = cell.isString() ? new OBS(SPSS_Format.rightTrim(cell.getString())) : new OBS(cell.getNum());
            if (cell.isEmpty()) {
                tally.system++;
            } else if (variable.isMissing(cell)) {
                tally.missing.merge(key, 1L, Long::sum);
            } else {
                tally.valid.merge(key, 1L, Long::sum);
                if (!cell.isString()) {
                    numbers[(int) tally.validN] = cell.getNum();
                }
                tally.validN++;
            }
            tally.total++;
        }
        tally.numbers = Arrays.copyOf(numbers, variable.getType() == 0 ? (int) tally.validN : 0);
        Arrays.sort(tally.numbers);
        return tally;
    }

    /**
     * The variable's category of the Statistics table: the N group, then (numeric variables only)
     * the requested statistics in a fixed order, leaving out those that small N or zero variance
     * leave undefined, then the percentiles group.
     */
    private void statistics(StringBuilder xml, ISpssVariable variable, Tally tally) {
        String name = escape(variable.getName());
        xml.append("<category text=\"").append(name).append("\" varName=\"").append(name).append("\">\n");
        xml.append("<dimension axis=\"row\" text=\"Statistics\">\n<group text=\"N\">\n");
        count(xml, "Valid", tally.validN);
        count(xml, "Missing", tally.total - tally.validN);
        xml.append("</group>\n");
        if (variable.getType() == 0) {
            double[] x = tally.numbers;
            int n = x.length;
            int decimals = variable.getFormat().getDecimals();
            boolean constant = n > 0 && x[0] == x[n - 1];
            double variance = constant ? 0 : new Variance().evaluate(x);
            double seSkew = Math.sqrt(6.0 * n * (n - 1) / ((n - 2.0) * (n + 1) * (n + 3)));
            double seKurt = Math.sqrt(4.0 * ((double) n * n - 1) * seSkew * seSkew / ((n - 3.0) * (n + 5)));
            double min = n > 0 ? x[0] : Double.NaN;
            double max = n > 0 ? x[n - 1] : Double.NaN;
            statistic(xml, "MEAN", "Mean", new Mean().evaluate(x), decimals);
            statistic(xml, "MEDIAN", "Median", percentile(x, 50), decimals);
            statistic(xml, "MODE", "Mode", mode(tally), decimals);
            if (n >= 2) {
                statistic(xml, "STDDEV", "Std. Deviation", Math.sqrt(variance), decimals);
                statistic(xml, "VARIANCE", "Variance", variance, decimals);
            }
            if (n >= 3) {
                if (!constant) {
                    statistic(xml, "SKEWNESS", "Skewness", new Skewness().evaluate(x), 3);
                }
                statistic(xml, "SESKEW", "Std. Error of Skewness", seSkew, 3);
            }
            if (n >= 4) {
                if (!constant) {
                    statistic(xml, "KURTOSIS", "Kurtosis", new Kurtosis().evaluate(x), 3);
                }
                statistic(xml, "SEKURT", "Std. Error of Kurtosis", seKurt, 3);
            }
            statistic(xml, "RANGE", "Range", max - min, decimals);
            statistic(xml, "MINIMUM", "Minimum", min, decimals);
            statistic(xml, "MAXIMUM", "Maximum", max, decimals);
            if (ntiles > 1) {
                xml.append("<group text=\"Percentiles\">\n");
                for (int k = 1; k < ntiles; k++) {
                    String p = plain(100.0 * k / ntiles);
                    xml.append("<category number=\"").append(p).append("\" text=\"").append(p).append("\">");
                    cell(xml, percentile(x, 100.0 * k / ntiles), decimals);
                    xml.append("</category>\n");
                }
                xml.append("</group>\n");
            }
        }
        xml.append("</dimension>\n</category>\n");
    }

    /**
     * The Frequencies table: a Valid group (three levels deep, then its total) when there are valid
     * values, a Missing group (with a total when it has two or more categories) when there are
     * missing ones, and the total.
     */
    private static void frequencies(StringBuilder xml, ISpssVariable variable, Tally tally) {
        String name = escape(variable.getName());
        xml.append("<pivotTable subType=\"Frequencies\" text=\"").append(name).append("\" varName=\"").append(name).append("\">\n");
        xml.append("<dimension axis=\"row\" text=\"Values\">\n");
        if (tally.validN > 0) {
            xml.append("<group text=\"Valid\">\n<group hide=\"true\" text=\"Dummy\">\n<group hide=\"true\" text=\"Dummy\">\n");
            long cumulative = 0;
            for (Map.Entry<OBS, Long> entry : tally.valid.entrySet()) {
                cumulative += entry.getValue();
                bar(xml, valueAttributes(variable, entry.getKey()), entry.getValue(), tally, cumulative);
            }
            xml.append("</group>\n</group>\n");
            bar(xml, "text=\"Total\"", tally.validN, tally, 0);
            xml.append("</group>\n");
        }
        if (tally.total > tally.validN) {
            xml.append("<group text=\"Missing\">\n");
            for (Map.Entry<OBS, Long> entry : tally.missing.entrySet()) {
                bar(xml, valueAttributes(variable, entry.getKey()), entry.getValue(), tally, -1);
            }
            if (tally.system > 0) {
                bar(xml, "text=\"System\"", tally.system, tally, -1);
            }
            if (tally.missing.size() + (tally.system > 0 ? 1 : 0) >= 2) {
                bar(xml, "text=\"Total\"", tally.total - tally.validN, tally, -1);
            }
            xml.append("</group>\n");
        }
        bar(xml, "text=\"Total\"", tally.total, tally, -1);
        xml.append("</dimension>\n</pivotTable>\n");
    }

    /**
     * A row of the Frequencies table: Frequency and Percent; Valid Percent unless cumulative is -1
     * (missing rows and the totals past the valid group); Cumulative Percent when cumulative is above 0.
     */
    private static void bar(StringBuilder xml, String attributes, long count, Tally tally, long cumulative) {
        xml.append("<category ").append(attributes).append(">\n<dimension axis=\"column\" text=\"Statistics\">\n");
        count(xml, "Frequency", count);
        percent(xml, "Percent", 100.0 * count / tally.total);
        if (cumulative >= 0) {
            percent(xml, "Valid Percent", 100.0 * count / tally.validN);
        }
        if (cumulative > 0) {
            percent(xml, "Cumulative Percent", 100.0 * cumulative / tally.validN);
        }
        xml.append("</dimension>\n</category>\n");
    }

    /** number (or string) of a value, its label when it has one, and text: the label or the value shown in the variable's format. */
    private static String valueAttributes(ISpssVariable variable, OBS value) {
        String label = variable.getValueLabels().getMap().get(value);
        String attributes = value.isString() ? "string=\"" + escape(value.getString()) + "\""
                : "number=\"" + plain(value.getNum()) + "\"";
        if (label != null) {
            attributes += " label=\"" + escape(label) + "\"";
        }
        String shown = label != null ? label : value.isString() ? value.getString() : DataDocument.showNumber(value.getNum(), variable.getFormat());
        return attributes + " text=\"" + escape(shown) + "\"";
    }

    private void statistic(StringBuilder xml, String keyword, String text, double value, int decimals) {
        if (statistics.contains(keyword) || statistics.contains("ALL")) {
            xml.append("<category text=\"").append(text).append("\">");
            cell(xml, value, decimals);
            xml.append("</category>\n");
        }
    }

    private static void count(StringBuilder xml, String text, long count) {
        xml.append("<category text=\"").append(text).append("\"><cell number=\"").append(count)
                .append("\" text=\"").append(count).append("\"/></category>\n");
    }

    private static void percent(StringBuilder xml, String text, double value) {
        xml.append("<category text=\"").append(text).append("\">");
        cell(xml, value, 1);
        xml.append("</category>\n");
    }

    /** A cell with the number and its text; an empty cell for a value that is not defined. */
    private static void cell(StringBuilder xml, double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            xml.append("<cell/>");
        } else {
            xml.append("<cell decimals=\"").append(decimals).append("\" number=\"").append(plain(value))
                    .append("\" text=\"").append(String.format(Locale.ROOT, "%." + decimals + "f", value)).append("\"/>");
        }
    }

    /** R_6: the p-th percentile of the sorted values at position p(n+1)/100. */
    private static double percentile(double[] sorted, double p) {
        return new Percentile().withEstimationType(Percentile.EstimationType.R_6).evaluate(sorted, p);
    }

    /** The most frequent valid value, the smallest when several are; NaN when there is none. */
    private static double mode(Tally tally) {
        double mode = Double.NaN;
        long most = 0;
        for (Map.Entry<OBS, Long> entry : tally.valid.entrySet()) {
            if (entry.getValue() > most) {
                most = entry.getValue();
                mode = entry.getKey().getNum();
            }
        }
        return mode;
    }

    /** The number in full, without exponent or trailing zeros: 2, 0.5, 33.333333333333336. */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
