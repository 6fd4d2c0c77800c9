// Stand-in for the native PDF core: a PDF object value (string, name, number, boolean, array or dictionary).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class NativePDFObject {
    @NonNull private final NativePDFObjectType type;
    @NonNull private final Object value;

    private NativePDFObject(@NonNull NativePDFObjectType type, @NonNull Object value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public static NativePDFObject createString(@NonNull String value) {
        return new NativePDFObject(NativePDFObjectType.STRING, value);
    }

    @NonNull
    public static NativePDFObject createDouble(double value) {
        return new NativePDFObject(NativePDFObjectType.DOUBLE, value);
    }

    @NonNull
    public static NativePDFObject createBool(boolean value) {
        return new NativePDFObject(NativePDFObjectType.BOOLEAN, value);
    }

    @NonNull
    public static NativePDFObject createInteger(long value) {
        return new NativePDFObject(NativePDFObjectType.INTEGER, value);
    }

    @NonNull
    public static NativePDFObject createArray(@NonNull ArrayList<NativePDFObject> value) {
        return new NativePDFObject(NativePDFObjectType.ARRAY, value);
    }

    @NonNull
    public static NativePDFObject createDictionary(@NonNull HashMap<String, NativePDFObject> value) {
        return new NativePDFObject(NativePDFObjectType.DICTIONARY, value);
    }

    @NonNull
    public NativePDFObjectType type() {
        return type;
    }

    @Nullable
    public String stringValue() {
        return value instanceof String ? (String) value : null;
    }

    public long integerValue() {
        return value instanceof Long ? (Long) value : 0;
    }

    public double doubleValue() {
        return value instanceof Double ? (Double) value : 0;
    }

    public boolean booleanValue() {
        return value instanceof Boolean && (Boolean) value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public ArrayList<NativePDFObject> arrayValue() {
        return type == NativePDFObjectType.ARRAY ? (ArrayList<NativePDFObject>) value : null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public HashMap<String, NativePDFObject> dictionaryValue() {
        return type == NativePDFObjectType.DICTIONARY ? (HashMap<String, NativePDFObject>) value : null;
    }

    /** Reads a PDFBox object; null for kinds without a value here (null objects, streams). */
    @Nullable
    static NativePDFObject fromCos(@Nullable COSBase base) {
        if (base instanceof COSObject) {
            base = ((COSObject) base).getObject();
        }
        if (base instanceof COSString) {
            return createString(((COSString) base).getString());
        } else if (base instanceof COSName) {
            return new NativePDFObject(NativePDFObjectType.NAME, ((COSName) base).getName());
        } else if (base instanceof COSInteger) {
            return createInteger(((COSInteger) base).longValue());
        } else if (base instanceof COSFloat) {
            return createDouble(((COSFloat) base).floatValue());
        } else if (base instanceof COSBoolean) {
            return createBool(((COSBoolean) base).getValue());
        } else if (base instanceof COSArray) {
            ArrayList<NativePDFObject> list = new ArrayList<>();
            for (COSBase item : (COSArray) base) {
                list.add(fromCos(item));
            }
            return createArray(list);
        } else if (base instanceof COSDictionary) {
            HashMap<String, NativePDFObject> map = new HashMap<>();
            for (Map.Entry<COSName, COSBase> entry : ((COSDictionary) base).entrySet()) {
                map.put(entry.getKey().getName(), fromCos(entry.getValue()));
            }
            return createDictionary(map);
        }
        return null;
    }

    /** Writes this value as a PDFBox object; null stays null. */
    @Nullable
    static COSBase toCos(@Nullable NativePDFObject object) {
        if (object == null) {
            return null;
        }
        switch (object.type) {
            case NAME:
                return COSName.getPDFName((String) object.value);
            case STRING:
                return new COSString((String) object.value);
            case INTEGER:
                return COSInteger.get((Long) object.value);
            case DOUBLE:
                return new COSFloat(((Double) object.value).floatValue());
            case BOOLEAN:
                return COSBoolean.getBoolean((Boolean) object.value);
            case ARRAY:
                COSArray array = new COSArray();
                for (NativePDFObject item : object.arrayValue()) {
                    COSBase cos = toCos(item);
                    array.add(cos == null ? org.apache.pdfbox.cos.COSNull.NULL : cos);
                }
                return array;
            default:
                COSDictionary dictionary = new COSDictionary();
                for (Map.Entry<String, NativePDFObject> entry : object.dictionaryValue().entrySet()) {
                    dictionary.setItem(entry.getKey(), toCos(entry.getValue()));
                }
                return dictionary;
        }
    }
}
