/*
 * Stand-in for Google Fit (play-services-fitness), written for this project: there is no Fit
 * service here; the value of one field of a data
 * point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private int intValue;
    private float floatValue;

    Value(int format) {
        this.format = format;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        intValue = value;
    }

    public void setFloat(float value) {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        floatValue = value;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }
}
