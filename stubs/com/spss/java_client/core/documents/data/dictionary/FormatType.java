// Stand-in for the host's display format types.
package com.spss.java_client.core.documents.data.dictionary;

public enum FormatType {
    A, F, COMMA, DOLLAR, PCT, E, DATE, ADATE, EDATE, SDATE, DATETIME, TIME;

    public boolean isStringFormat() {
        return this == A;
    }

    public boolean isDateOrTimeFormat() {
        return ordinal() >= DATE.ordinal();
    }
}
