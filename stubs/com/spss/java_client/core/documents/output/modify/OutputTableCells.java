// Stand-in for the host's output table cells: reads a format as the output tables write it.
package com.spss.java_client.core.documents.output.modify;

import com.spss.java_client.core.documents.data.dictionary.FormatType;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutputTableCells {
    private static final Pattern FORMAT = Pattern.compile("([A-Z]+)(\\d+)(?:\\.(\\d+))?");

    /** "F8.2" as a format; null for text that is no format. */
    public static SPSS_Format getSPSSFormat(String text) {
        Matcher m = FORMAT.matcher(text == null ? "" : text.trim().toUpperCase());
        if (!m.matches()) {
            return null;
        }
        try {
            FormatType type = FormatType.valueOf(m.group(1));
            return new SPSS_Format(type, Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
