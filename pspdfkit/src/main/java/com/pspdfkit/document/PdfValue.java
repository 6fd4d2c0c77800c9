package com.pspdfkit.document;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * A value of a PDF object (as found in document metadata): null, a boolean, a number, a string,
 * an array or a dictionary.
 */
public final class PdfValue {

    /** The kinds of PDF values. */
    public enum PdfValueType {
        NULLOBJ, BOOLEAN, INTEGER, DOUBLE, STRING, ARRAY, DICTIONARY
    }

    @NonNull private final PdfValueType type;
    private final Object value;

    /** The PDF null object. */
    public PdfValue() {
        this(PdfValueType.NULLOBJ, null);
    }

    public PdfValue(boolean value) {
        this(PdfValueType.BOOLEAN, value);
    }

    public PdfValue(long value) {
        this(PdfValueType.INTEGER, value);
    }

    public PdfValue(double value) {
        this(PdfValueType.DOUBLE, value);
    }

    public PdfValue(@NonNull String value) {
        this(PdfValueType.STRING, value);
    }

    public PdfValue(@NonNull List<PdfValue> value) {
        this(PdfValueType.ARRAY, value);
    }

    public PdfValue(@NonNull Map<String, PdfValue> value) {
        this(PdfValueType.DICTIONARY, value);
    }

    private PdfValue(@NonNull PdfValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public PdfValueType getType() {
        return type;
    }

    /** The string, or null when this is not a string. */
    public String getString() {
        return type == PdfValueType.STRING ? (String) value : null;
    }

    /** The integer, or 0 when this is not an integer. */
    public long getLong() {
        return type == PdfValueType.INTEGER ? (Long) value : 0L;
    }

    /** The number, or 0 when this is not a number. */
    public double getDouble() {
        if (type == PdfValueType.DOUBLE) return (Double) value;
        return type == PdfValueType.INTEGER ? (Long) value : 0.0;
    }

    /** The boolean, or false when this is not a boolean. */
    public boolean getBoolean() {
        return type == PdfValueType.BOOLEAN && (Boolean) value;
    }

    /** The array, or null when this is not an array. */
    @SuppressWarnings("unchecked")
    public List<PdfValue> getArray() {
        return type == PdfValueType.ARRAY ? (List<PdfValue>) value : null;
    }

    /** The dictionary, or null when this is not a dictionary. */
    @SuppressWarnings("unchecked")
    public Map<String, PdfValue> getDictionary() {
        return type == PdfValueType.DICTIONARY ? (Map<String, PdfValue>) value : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PdfValue)) return false;
        PdfValue other = (PdfValue) o;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + (value == null ? 0 : value.hashCode());
    }

    @NonNull
    @Override
    public String toString() {
        return "PdfValue{" + type + ": " + value + "}";
    }
}
