// Stand-in for the host's display format: a type, a width and decimals.
package com.spss.java_client.core.documents.data.dictionary;

/**
 * Holds an unchangeable type, width and decimals; toString appends ".decimals" only when the type
 * is neither string nor date or time.
 */
public class SPSS_Format {
    private final FormatType formatType;
    private final int width;
    private final int decimals;

    public SPSS_Format(FormatType formatType, int width, int decimals) {
        this.formatType = formatType;
        this.width = width;
        this.decimals = decimals;
    }

    public FormatType getFormatType() {
        return formatType;
    }

    public int getWidth() {
        return width;
    }

    public byte getDecimals() {
        return (byte) decimals;
    }

    public static String rightTrim(String text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /** As the syntax writes it: F8.2, A10, DATE11. */
    @Override
    public String toString() {
        if (formatType.isStringFormat() || formatType.isDateOrTimeFormat()) {
            return formatType.name() + width;
        }
        return formatType.name() + width + "." + decimals;
    }
}
