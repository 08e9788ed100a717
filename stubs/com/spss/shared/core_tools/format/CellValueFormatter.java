// Stand-in for the host's cell formatter: shows and reads values as a display format does.
package com.spss.shared.core_tools.format;

import com.spss.java_client.core.documents.data.dictionary.FormatType;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CellValueFormatter {

    /** A DecimalFormat with the format's decimals for numbers, a UTC SimpleDateFormat for dates and times. */
    public Format buildFormatter(SPSS_Format format) {
        FormatType type = format.getFormatType();
        if (type.isDateOrTimeFormat()) {
            SimpleDateFormat dates = new SimpleDateFormat(datePattern(type), Locale.US);
            dates.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dates;
        }
        String decimals = format.getDecimals() > 0 ? "." + "0".repeat(format.getDecimals()) : "";
        String pattern;
        switch (type) {
        case COMMA: pattern = "#,##0" + decimals; break;
        case DOLLAR: pattern = "$#,##0" + decimals; break;
        case PCT: pattern = "0" + decimals + "'%'"; break;
        case E: pattern = "0" + decimals + "E00"; break;
        default: pattern = "0" + decimals; break;
        }
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    private static String datePattern(FormatType type) {
        switch (type) {
        case ADATE: return "MM/dd/yyyy";
        case EDATE: return "dd.MM.yyyy";
        case SDATE: return "yyyy/MM/dd";
        case DATETIME: return "dd-MMM-yyyy HH:mm:ss";
        case TIME: return "HH:mm:ss";
        default: return "dd-MMM-yyyy";
        }
    }

    /** Puts into obs the value that the format reads from text: system-missing where it reads none. */
    public static void stringToObs(String text, SPSS_Format format, OBS obs) {
        if (format == null) {
            obs.setNum(OBS.SYSMIS);
        } else if (format.getFormatType().isStringFormat()) {
            obs.setString(text);
        } else {
            try {
                Object value = new CellValueFormatter().buildFormatter(format).parseObject(text.trim());
                if (value instanceof Date) {
                    obs.setNum(((Date) value).getTime() / 1000.0 + ValueFormatter.EPOCH_OFFSET_SECONDS);
                } else {
                    obs.setNum(((Number) value).doubleValue());
                }
            } catch (ParseException e) {
                obs.setNum(OBS.SYSMIS);
            }
        }
    }

    /** A string value read as the format reads it; other values as they are. */
    public static OBS stringObsToObs(OBS obs, SPSS_Format format) {
        OBS result = new OBS();
        if (obs.isString() && !format.getFormatType().isStringFormat()) {
            stringToObs(obs.getString(), format, result);
        } else {
            result.set(obs);
        }
        return result;
    }
}
