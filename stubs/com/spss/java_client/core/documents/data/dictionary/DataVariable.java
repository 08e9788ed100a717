// Stand-in for the host's variable: the dictionary attributes of one column.
package com.spss.java_client.core.documents.data.dictionary;

import com.spss.java_client.core.documents.data.dictionary.value_labels.IValueLabelMap;
import com.spss.java_client.core.documents.data.dictionary.value_labels.ValueLabelMap;

import java.util.concurrent.atomic.AtomicInteger;

public class DataVariable implements ISpssVariable, Cloneable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private String name;
    private String label = "";
    private short type;
    private Role role = Role.input;
    private MeasurementLevel measurementLevel;
    private DisplayAlignment displayAlignment;
    private short displayWidth = 8;
    private SPSS_Format format;
    private SPSS_Format writeFormat;
    private IValueLabelMap valueLabels = new ValueLabelMap();
    private Rule missingRule = Rule.none;
    private OBS[] missingValues = {new OBS(), new OBS(), new OBS()};

    /** A numeric variable (type 0) is F8.2, scale and right-aligned; a string one A{type}, nominal and left-aligned. */
    public DataVariable(short type, String name) {
        this.type = type;
        this.name = name;
        boolean numeric = type == 0;
        format = numeric ? new SPSS_Format(FormatType.F, 8, 2) : new SPSS_Format(FormatType.A, type, 0);
        writeFormat = format;
        measurementLevel = numeric ? MeasurementLevel.scale : MeasurementLevel.nominal;
        displayAlignment = numeric ? DisplayAlignment.right : DisplayAlignment.left;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public short getType() { return type; }

    public void setType(short type) { this.type = type; }

    public Role getRole() { return role; }

    public void setRole(Role role) { this.role = role; }

    public MeasurementLevel getMeasurementLevel() { return measurementLevel; }

    public void setMeasurementLevel(MeasurementLevel level) { measurementLevel = level; }

    public DisplayAlignment getDisplayAlignment() { return displayAlignment; }

    public void setDisplayAlignment(DisplayAlignment alignment) { displayAlignment = alignment; }

    public short getDisplayWidth() { return displayWidth; }

    public void setDisplayWidth(short width) { displayWidth = width; }

    public SPSS_Format getFormat() { return format; }

    public void setFormat(SPSS_Format format) { this.format = format; }

    public void setWriteFormat(SPSS_Format format) { writeFormat = format; }

    public IValueLabelMap getValueLabels() { return valueLabels; }

    public void setValueLabels(IValueLabelMap labels) { valueLabels = labels; }

    public Rule getMissingValues(OBS value1, OBS value2, OBS value3) {
        value1.set(missingValues[0]);
        value2.set(missingValues[1]);
        value3.set(missingValues[2]);
        return missingRule;
    }

    public void setMissingValues(Rule rule, OBS value1, OBS value2, OBS value3) {
        missingRule = rule;
        missingValues = new OBS[] {copy(value1), copy(value2), copy(value3)};
    }

    /** True when the rule names this value as missing (system-missing is always missing). */
    public boolean isMissing(OBS value) {
        if (value.isEmpty()) {
            return true;
        }
        switch (missingRule) {
        case discrete:
            return value.equals(missingValues[0]) || value.equals(missingValues[1]) || value.equals(missingValues[2]);
        case range:
            return inRange(value);
        case rangePlusOne:
            return inRange(value) || value.equals(missingValues[2]);
        default:
            return false;
        }
    }

    private boolean inRange(OBS value) {
        return !value.isString() && value.compareTo(missingValues[0]) >= 0 && value.compareTo(missingValues[1]) <= 0;
    }

    private static OBS copy(OBS value) {
        OBS copy = new OBS();
        copy.set(value);
        return copy;
    }

    @Override
    public ISpssVariable clone() throws CloneNotSupportedException {
        return (ISpssVariable) super.clone();
    }
}
