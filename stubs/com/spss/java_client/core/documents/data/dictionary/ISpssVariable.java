// Stand-in for the host's variable dictionary entry.
package com.spss.java_client.core.documents.data.dictionary;

import com.spss.java_client.core.documents.data.dictionary.value_labels.IValueLabelMap;

public interface ISpssVariable {

    /** Missing-value rules: none, up to three discrete values, a range, a range plus one value. */
    enum Rule {
        none, discrete, range, rangePlusOne;

        public int value() {
            return ordinal();
        }

        public static Rule fromShort(short value) {
            return values()[value];
        }
    }

    /** Unique within the process; kept by clone. */
    int getId();

    String getName();

    void setName(String name);

    String getLabel();

    void setLabel(String label);

    /** 0 numeric, else the width of the string. */
    short getType();

    void setType(short type);

    Role getRole();

    void setRole(Role role);

    MeasurementLevel getMeasurementLevel();

    void setMeasurementLevel(MeasurementLevel level);

    DisplayAlignment getDisplayAlignment();

    void setDisplayAlignment(DisplayAlignment alignment);

    short getDisplayWidth();

    void setDisplayWidth(short width);

    SPSS_Format getFormat();

    void setFormat(SPSS_Format format);

    void setWriteFormat(SPSS_Format format);

    IValueLabelMap getValueLabels();

    void setValueLabels(IValueLabelMap labels);

    /** Fills the three holders with the missing values and answers the rule. */
    Rule getMissingValues(OBS value1, OBS value2, OBS value3);

    void setMissingValues(Rule rule, OBS value1, OBS value2, OBS value3);

    ISpssVariable clone() throws CloneNotSupportedException;
}
