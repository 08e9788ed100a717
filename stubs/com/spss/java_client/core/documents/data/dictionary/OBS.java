// Stand-in for the host's cell value: one observation, a number or a string.
package com.spss.java_client.core.documents.data.dictionary;

public class OBS implements Comparable<OBS> {
    /** The engine's system-missing number. */
    public static final double SYSMIS = -Double.MAX_VALUE;

    private double num = SYSMIS;
    private String string;
    private boolean set;

    public OBS() {
    }

    public OBS(int value) {
        setNum(value);
    }

    public OBS(long value) {
        setNum(value);
    }

    public OBS(double value) {
        setNum(value);
    }

    public OBS(String value) {
        setString(value);
    }

    public double getNum() {
        return num;
    }

    public void setNum(double value) {
        num = value;
        string = null;
        set = true;
    }

    /** The text of a string value; "" for a number. */
    public String getString() {
        return string == null ? "" : string;
    }

    public void setString(String value) {
        string = value == null ? "" : value;
        num = SYSMIS;
        set = true;
    }

    public boolean isString() {
        return string != null;
    }

    public void set(OBS other) {
        num = other.num;
        string = other.string;
        set = other.set;
    }

    /** True when no value is set, and for the system-missing number. */
    public boolean isEmpty() {
        return !set || (string == null && num == SYSMIS);
    }

    public boolean isImputed() {
        return false;
    }

    /** Numbers sort before strings; numbers by value, strings by text. */
    @Override
    public int compareTo(OBS other) {
        if (isString() != other.isString()) {
            return isString() ? 1 : -1;
        }
        return isString() ? string.compareTo(other.string) : Double.compare(num, other.num);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OBS && compareTo((OBS) other) == 0;
    }

    @Override
    public int hashCode() {
        return isString() ? string.hashCode() : Double.hashCode(num);
    }
}
