/*
 * Checks that VariableInfoModel.parseOneVarOxml turns small hand-written output XML into summary
 * statistics and frequency counts. The statistics and bar helpers build the pivot table markup.
 * parse wraps that markup in an outputTree root, writes it to t.oxml in the temporary folder, and
 * parses it for a variable x at the given measurement level. Each test then asserts which values
 * the parser reads by position, which it leaves null, and how the frequency groups map onto the
 * valid and missing arrays.
 */
package webservices.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.spss.java_client.core.documents.data.dictionary.DataVariable;
import com.spss.java_client.core.documents.data.dictionary.MeasurementLevel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the table parsers, on small hand-written tables files. */
class VariableInfoModelTest {

    /**
     * JUnit gives each test a fresh folder, and Files.writeString truncates t.oxml, so a second
     * parse in the same test replaces the first file.
     */
    @TempDir
    Path folder;

    /** A Statistics table of x: the N group, one category per statistic, then the percentiles group if given. */
    private static String statistics(long valid, long missing, double[] stats, String percentiles) {
        // Valid and Missing form the N group. The statistics follow it as categories without text,
        // so only their order tells the parser which statistic each one is.
        StringBuilder xml = new StringBuilder("<pivotTable subType=\"Statistics\"><dimension>"
                + "<category varName=\"x\"><dimension><group text=\"N\">"
                + "<category text=\"Valid\"><cell number=\"" + valid + "\" text=\"" + valid + "\"/></category>"
                + "<category text=\"Missing\"><cell number=\"" + missing + "\" text=\"" + missing + "\"/></category></group>");
        for (double stat : stats) {
            // append(double) writes 5 as "5.0", so the number and text attributes both read "5.0".
            xml.append("<category><cell number=\"").append(stat).append("\" text=\"").append(stat).append("\"/></category>");
        }
        // The percentiles markup goes in verbatim after the statistics; an empty string adds no
        // second group.
        return xml.append(percentiles).append("</dimension></category></dimension></pivotTable>").toString();
    }

    /** A row of a Frequencies table with these category attributes and its Frequency. */
    private static String bar(String attributes, long count) {
        // The attributes go straight into the row's category tag, for example number="9" text="9"
        // for a value row or text="Total" for a total row.
        return "<category " + attributes + "><dimension><category text=\"Frequency\"><cell number=\"" + count
                + "\" text=\"" + count + "\"/></category></dimension></category>";
    }

    private VariableInfoModel parse(String tables, MeasurementLevel level) throws Exception {
        File file = Files.writeString(folder.resolve("t.oxml"), "<outputTree>" + tables + "</outputTree>").toFile();
        DataVariable x = new DataVariable((short) 0, "x");
        x.setMeasurementLevel(level);
        // The variable is numeric because of type 0; only its measurement level differs between
        // the tests.
        return VariableInfoModel.parseOneVarOxml(x, null, file);
    }

    @Test
    void smallNLeavesOutTheStatisticsItCannotHave() throws Exception {
        // N = 1: mean, median, mode, then range, minimum, maximum
        VariableInfoModel.SummaryStats one = parse(statistics(1, 0, new double[] {5, 5, 5, 0, 5, 5}, ""),
                MeasurementLevel.scale).getSummaryStats();
        // With N = 1 the six values are expected to be mean, median and mode followed directly by
        // range, minimum and maximum, so no spread or shape statistics are read.
        assertNull(one.getStddev());
        assertNull(one.getSkewness());
        assertEquals(0.0, one.getRange());
        assertEquals(5.0, one.getMaximum());
        // N = 3: skewness and its error are read, kurtosis is not
        VariableInfoModel.SummaryStats three = parse(statistics(3, 0, new double[] {2, 2, 1, 1, 1, 1.7, 0.2, 2, 1, 3}, ""),
                MeasurementLevel.scale).getSummaryStats();
        // With N = 3 the sixth and seventh values are taken as skewness and its error, and the
        // eighth and tenth as range and maximum, so no kurtosis pair sits between them.
        assertEquals(1.7, three.getSkewness());
        assertEquals(0.2, three.getSkewnessstderr());
        assertNull(three.getKurtosis());
        assertEquals(2.0, three.getRange());
        assertEquals(3.0, three.getMaximum());
    }

    @Test
    void zeroVarianceLeavesOutSkewnessAndKurtosisButNotTheirErrors() throws Exception {
        // The fourth and fifth values are 0, so no skewness or kurtosis value appears; the sixth
        // and seventh values are therefore their errors (1.01 and 2.62).
        VariableInfoModel.SummaryStats stats = parse(statistics(4, 0, new double[] {7, 7, 7, 0, 0, 1.01, 2.62, 0, 7, 7}, ""),
                MeasurementLevel.scale).getSummaryStats();
        assertNull(stats.getSkewness());
        assertEquals(1.01, stats.getSkewnessstderr());
        assertNull(stats.getKurtosis());
        assertEquals(2.62, stats.getKurtosisstderr());
        assertEquals(7.0, stats.getMaximum());
    }

    @Test
    void percentilesComeFromTheSecondGroupAndGiveTheIqr() throws Exception {
        // The three cells are expected to be quartile 1, the median and quartile 3, so the IQR is
        // 4.5 - 1.5 = 3.0.
        String percentiles = "<group><category><cell decimals=\"1\" number=\"1.5\" text=\"1.5\"/></category>"
                + "<category><cell number=\"2\" text=\"2\"/></category>"
                + "<category><cell number=\"4.5\" text=\"4.5\"/></category></group>";
        VariableInfoModel.SummaryStats stats = parse(statistics(1, 0, new double[] {2, 2, 2, 0, 2, 2}, percentiles),
                MeasurementLevel.scale).getSummaryStats();
        assertEquals(1.5, stats.getPercentiles().getQuartile1());
        assertEquals(4.5, stats.getPercentiles().getQuartile3());
        assertEquals(3.0, stats.getIqr());
        // a first percentile without text: no percentiles
        String empty = "<group><category><cell/></category><category><cell/></category><category><cell/></category></group>";
        // Cells without text are expected to give null percentiles, not zeros.
        assertNull(parse(statistics(1, 0, new double[] {2, 2, 2, 0, 2, 2}, empty), MeasurementLevel.scale)
                .getSummaryStats().getPercentiles());
    }

    @Test
    void theMissingGroupDropsItsTotalAndStandsFirstWhenNoneAreValid() throws Exception {
        // The Valid group nests its one value row two groups deep and ends in a Total. Missing
        // holds value 9, System and its own Total of 2, and the grand Total is 5.
        String table = "<pivotTable subType=\"Frequencies\" varName=\"x\"><dimension>"
                + "<group text=\"Valid\"><group><group>" + bar("number=\"1\" text=\"1\"", 3) + "</group></group>"
                + bar("text=\"Total\"", 3) + "</group><group text=\"Missing\">" + bar("number=\"9\" text=\"9\"", 1)
                + bar("text=\"System\"", 1) + bar("text=\"Total\"", 2) + "</group>"
                + bar("text=\"Total\"", 5) + "</dimension></pivotTable>";
        VariableInfoModel.FrequencyCounts counts = parse(statistics(3, 2, new double[0], "") + table,
                MeasurementLevel.nominal).getFrequencies();
        // The valid Total is expected to be dropped, leaving only the nested row: count 3, value
        // 1.0.
        assertEquals(1, counts.getValid().length);
        assertEquals(3L, counts.getValid()[0].getCount());
        assertEquals(1.0, counts.getValid()[0].getValueDbl());
        // Dropping the missing Total leaves the value 9 first and System second.
        assertEquals(2, counts.getMissing().length);
        assertEquals("System", counts.getMissing()[1].getLabel());
        // no valid cases: the first group is the missing one, and one category is kept as it is
        String allMissing = "<pivotTable subType=\"Frequencies\" varName=\"x\"><dimension><group text=\"Missing\">"
                + bar("text=\"System\"", 2) + "</group>" + bar("text=\"Total\"", 2) + "</dimension></pivotTable>";
        // With N valid = 0 the only group is Missing, so valid stays null and the single System
        // row is kept with its count of 2.
        counts = parse(statistics(0, 2, new double[0], "") + allMissing, MeasurementLevel.nominal).getFrequencies();
        assertNull(counts.getValid());
        assertEquals(2L, counts.getMissing()[0].getCount());
    }
}
