/*
 * Builds the JSON view of a dictionary variable, either by copying another VariableModel or by
 * reading an ISpssVariable. The ISpssVariable constructor reads name, label, role, level,
 * alignment, width, type and format. It packs the missing-value rule and up to three values into a
 * four-slot array, and for type 0 it rekeys value labels by decimal-formatted strings. Role and
 * measurement level are stored as enum names, and the level is uppercased when read back.
 * Value-label keys pass through OBS key serializers so the map can be written to and read from a
 * JSON object.
 */
package webservices.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.spss.java_client.core.documents.data.dictionary.DisplayAlignment;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.MeasurementLevel;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.Role;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.java_client.core.documents.data.dictionary.value_labels.IValueLabelMap;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import webservices.application.datasets.VariableFormatModel;
import webservices.serializers.OBSDeserializer;
import webservices.serializers.OBSSerializer;

/**
 * React variable model
 * please refer to {@link ISpssVariable}
 */
public class VariableModel {
    private String name;
    private String label;
    private Short columnWidth;
    private Short type;
    private String role;
    private String measurementLevel;
    private Integer alignment;
    private VariableFormatModel format;
    /**
     * Layout is [rule value, first, second, third missing value], and an unused slot holds null.
     */
    private Object[] missingValues;

    /**
     * The OBS keys go through the custom key serializer and deserializer, so the map appears as a
     * JSON object with one property per key.
     */
    @JsonSerialize(keyUsing = OBSSerializer.class)
    @JsonDeserialize(keyUsing = OBSDeserializer.class)
    private TreeMap<OBS, String> valueLabels;

    public VariableModel() {

    }

    /**
     * Conversion shallow copy constructor
     */
    public VariableModel(VariableModel aModel) {
        // The copy is shallow: the missing-values array, the format model and the value-label map
        // are the same objects as in aModel, so a change to one shows in both. The measurement
        // level is read through its getter, so the copy stores it uppercased.
        this.setName(aModel.getName());
        this.setLabel(aModel.getLabel());
        this.setType(aModel.getType());
        this.setColumnWidth(aModel.getColumnWidth());
        this.setRole(aModel.getRole());
        this.setMeasurementLevel(aModel.getMeasurementLevel());
        this.setAlignment(aModel.getAlignment());
        this.setMissingValues(aModel.getMissingValues());
        this.setFormat(aModel.getFormat());
        this.setValueLabels(aModel.getValueLabels());
    }

    public VariableModel(ISpssVariable aSpssVariable) {
        String varName = aSpssVariable.getName();
        String varLabel = aSpssVariable.getLabel();
        Role varRole = aSpssVariable.getRole();
        MeasurementLevel varMeasurementLevel = aSpssVariable.getMeasurementLevel();
        DisplayAlignment varDisplayAlignment = aSpssVariable.getDisplayAlignment();
        short varDisplayWidth = aSpssVariable.getDisplayWidth();
        short varType = aSpssVariable.getType();
        SPSS_Format varFormat = aSpssVariable.getFormat();
        IValueLabelMap varValueLabels = aSpssVariable.getValueLabels();

        // The three empty OBS objects are filled by getMissingValues, and the returned rule goes
        // into slot 0; a value left empty is turned into null below.
        OBS missingValue1 = new OBS();
        OBS missingValue2 = new OBS();
        OBS missingValue3 = new OBS();
        ISpssVariable.Rule missingRule = aSpssVariable.getMissingValues(missingValue1, missingValue2, missingValue3);
        Object mv1;
        Object mv2;
        Object mv3;

        Object[] missingValues = new Object[4];
        missingValues[0] = missingRule.value();

        // Type 0 takes the numeric branch and any other type takes the string branch, both for
        // missing values here and for value labels further down.
        if (0 == varType) {
            // Numeric
            if (0 == varFormat.getDecimals()) {
                // With zero decimals, whole values that fit an int become Integer, so JSON shows
                // 3 rather than 3.0; others stay double.
                if (missingValue1.isEmpty()) {
                    mv1 = null;
                } else {
                    // A value equals its int cast only when it is whole and within int range. For
                    // example, 3.0 becomes Integer 3, while 2.5 stays Double 2.5, and 1e12 stays a
                    // double because the cast saturates at the int maximum.
                    if (missingValue1.getNum() != (int) missingValue1.getNum()) {
                        mv1 = missingValue1.getNum();
                    } else {
                        mv1 = (int) missingValue1.getNum();
                    }
                }
                if (missingValue2.isEmpty()) {
                    mv2 = null;
                } else {
                    if (missingValue2.getNum() != (int) missingValue2.getNum()) {
                        mv2 = missingValue2.getNum();
                    } else {
                        mv2 = (int) missingValue2.getNum();
                    }
                }
                if (missingValue3.isEmpty()) {
                    mv3 = null;
                } else {
                    if (missingValue3.getNum() != (int) missingValue3.getNum()) {
                        mv3 = missingValue3.getNum();
                    } else {
                        mv3 = (int) missingValue3.getNum();
                    }
                }
            } else {
                // With decimals, every value stays a Double, so 3.0 is kept as 3.0.
                mv1 = missingValue1.isEmpty() ? null : missingValue1.getNum();
                mv2 = missingValue2.isEmpty() ? null : missingValue2.getNum();
                mv3 = missingValue3.isEmpty() ? null : missingValue3.getNum();
            }
        } else {
            // String
            mv1 = missingValue1.isEmpty() ? null : missingValue1.getString();
            mv2 = missingValue2.isEmpty() ? null : missingValue2.getString();
            mv3 = missingValue3.isEmpty() ? null : missingValue3.getString();
        }

        missingValues[1] = mv1;
        missingValues[2] = mv2;
        missingValues[3] = mv3;

        // For a string variable this map object is stored as-is below, so it is shared with the
        // value-label map object of the source variable.
        TreeMap<OBS, String> valueLabelMap = varValueLabels.getMap();

        this.setName(varName);
        this.setLabel(varLabel);
        this.setType(varType);
        this.setColumnWidth(varDisplayWidth);
        // Enum names are stored as strings, and getMeasurementLevel uppercases the stored name
        // when it is read.
        this.setRole(varRole.name());
        this.setMeasurementLevel(varMeasurementLevel.name());
        this.setAlignment(varDisplayAlignment.value());
        this.setMissingValues(missingValues);

        VariableFormatModel varFormatModel = new VariableFormatModel();
        varFormatModel.setDecimal(varFormat.getDecimals());
        varFormatModel.setType(varFormat.getFormatType().name());
        varFormatModel.setWidth(varFormat.getWidth());
        this.setFormat(varFormatModel);

        if (0 == varType) {
            // Numeric
            TreeMap<OBS, String> newValueLabels = new TreeMap<>();
            // Each numeric key is replaced by a string OBS formatted to the variable's decimals.
            // For example, with 2 decimals, key 1 becomes "1.00". If two keys format to the same
            // string, such as 1.004 and 1.001, the later one in iteration order overwrites the
            // earlier label.
            Iterator<OBS> iter = valueLabelMap.keySet().iterator();
            while (iter.hasNext()) {
                OBS value = iter.next();
                double num = value.getNum();
                byte decimal = varFormat.getDecimals();

                // With decimal 2 this yields "%.2f", always with a decimal point.
                String fmt = String.format("%%.%df", decimal);
                // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is,
                // so 1.5 with 2 decimals gives "1.50" and not "1,50".
                String str = String.format(Locale.ROOT, fmt, num);

                newValueLabels.put(new OBS(str), valueLabelMap.get(value));
            }

            this.setValueLabels(newValueLabels);
        } else {
            // String variables keep their original keys and the same map object returned by
            // getMap.
            this.setValueLabels(valueLabelMap);
        }
    }

    public TreeMap<OBS, String> getValueLabels() {
        return valueLabels;
    }

    public void setValueLabels(TreeMap<OBS, String> valueLabels) {
        this.valueLabels = valueLabels;
    }

    public Object[] getMissingValues() {
        return missingValues;
    }

    public void setMissingValues(Object[] missingValues) {
        this.missingValues = missingValues;
    }

    public VariableFormatModel getFormat() {
        return format;
    }

    public void setFormat(VariableFormatModel format) {
        this.format = format;
    }

    public Integer getAlignment() {
        return alignment;
    }

    public void setAlignment(Integer alignment) {
        this.alignment = alignment;
    }

    public String getMeasurementLevel() {
        // Uppercases on every read, and returns null when no level has been set.
        return null != measurementLevel ? measurementLevel.toUpperCase() : null;
    }

    public void setMeasurementLevel(String measurementLevel) {
        this.measurementLevel = measurementLevel;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Short getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(Short columnWidth) {
        this.columnWidth = columnWidth;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }
}
