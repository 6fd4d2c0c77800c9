/*
 * Converts values between the native PDF object model and PdfValue in both directions, and turns
 * native XMP metadata records into PdfValue. The two PDF converters switch on the source type and
 * call themselves on each array element and dictionary value, so nested structures are converted
 * at every depth. Every method returns null for null input and keeps no state, so calls need no
 * particular order.
 */
package com.pspdfkit.internal.document;

import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.internal.jni.NativePDFObject;
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of converters that allow conversion of PDF objects into Java objects.
 */
public class MetadataConverters {

    /**
     * Converts a {@link NativePDFObject} instance into a Java object {@link PdfValue} instance.
     *
     * @param nativePdfObject Native object extracted from the PDF.
     * @return A Java object {@link PdfValue} instance.
     */
    @Nullable
    public static PdfValue nativePdfObjectToPdfValue(@Nullable NativePDFObject nativePdfObject) {
        if (nativePdfObject == null) { return null; }
        switch (nativePdfObject.type()) {
            // NAME and STRING objects both become string values. A missing string yields the
            // no-argument PdfValue instead of null, so the caller still gets an object.
            case NAME:
            case STRING:
                final String string = nativePdfObject.stringValue();
                if (string == null) {
                    return new PdfValue();
                } else {
                    return new PdfValue(string);
                }
            case INTEGER:
                return new PdfValue(nativePdfObject.integerValue());
            case DOUBLE:
                return new PdfValue(nativePdfObject.doubleValue());
            case BOOLEAN:
                return new PdfValue(nativePdfObject.booleanValue());
            case ARRAY:
                final List<NativePDFObject> nativeArray = nativePdfObject.arrayValue();

                // A missing native array returns null, not an empty list, so callers see the same
                // result as for a null input object.
                if (nativeArray == null) { return null; }

                List<PdfValue> pdfValueList = new ArrayList<>();
                for (NativePDFObject pdfObject : nativeArray) {
                    // Elements that convert to null are still added, so the list keeps the length
                    // and positions of the native array.
                    pdfValueList.add(nativePdfObjectToPdfValue(pdfObject));
                }
                return new PdfValue(pdfValueList);
            case DICTIONARY:
                final Map<String, NativePDFObject> nativeMap = nativePdfObject.dictionaryValue();

                if (nativeMap == null) { return null; }

                Map<String, PdfValue> pdfValuesMap = new HashMap<>();
                for (Map.Entry<String, NativePDFObject> entry : nativeMap.entrySet()) {
                    // Values that convert to null stay in the map under their key. Because the
                    // result is a HashMap, it does not keep the native key order.
                    pdfValuesMap.put(entry.getKey(), nativePdfObjectToPdfValue(entry.getValue()));
                }
                return new PdfValue(pdfValuesMap);
            default:
                // Native types not listed above fall back to the no-argument PdfValue instead of
                // failing, unlike the reverse converter, which throws.
                return new PdfValue();
        }
    }

    /**
     * Converts a {@link PdfValue} instance into a {@link NativePDFObject} instance.
     *
     * @param pdfValue Java object to be added to the PDF.
     * @return A native object instance.
     */
    @Nullable
    public static NativePDFObject pdfValueToNativePdfObject(@Nullable PdfValue pdfValue) {
        if (pdfValue == null) { return null; }
        switch (pdfValue.getType()) {
            case STRING:
                return NativePDFObject.createString(pdfValue.getString());
            case DOUBLE:
                return NativePDFObject.createDouble(pdfValue.getDouble());
            case BOOLEAN:
                return NativePDFObject.createBool(pdfValue.getBoolean());
            case INTEGER:
                // Integers are read as long, so values beyond the int range reach the native
                // object without being cut off.
                return NativePDFObject.createInteger(pdfValue.getLong());
            case ARRAY:
                ArrayList<NativePDFObject> nativePdfArray = new ArrayList<>();
                for (PdfValue value : pdfValue.getArray()) {
                    // A NULLOBJ element becomes a null entry here, which keeps its position in the
                    // native array.
                    nativePdfArray.add(pdfValueToNativePdfObject(value));
                }
                return NativePDFObject.createArray(nativePdfArray);
            case DICTIONARY:
                HashMap<String, NativePDFObject> nativePdfMap = new HashMap<>();
                for(Map.Entry<String, PdfValue> entry: pdfValue.getDictionary().entrySet()) {
                    nativePdfMap.put(entry.getKey(), pdfValueToNativePdfObject(entry.getValue()));
                }
                return NativePDFObject.createDictionary(nativePdfMap);
            // NULLOBJ maps to null, the same value that a null PdfValue yields.
            case NULLOBJ:
                return null;
            default:
                // Any type without a case above is rejected with an exception instead of being
                // silently dropped.
                throw new IllegalArgumentException("PdfValue type " + pdfValue.getType() + " cannot be serialized to native!");
        }
    }

    /**
     * Reads the record's single value first and its multiple values only if there is no single
     * value. For example, multiple values [{"lang":"en","text":"Hi"}] become an array holding one
     * dictionary with two string entries.
     */
    @Nullable
    public static PdfValue nativeXmpObjectToPdfValue(@Nullable NativeXMPMetadataRecord xmpMetadataRecord) {

        if(xmpMetadataRecord == null) {
            return null;
        }

        // The single value takes precedence, so a record that has both forms returns only its
        // single value.
        if(xmpMetadataRecord.getSingleValue() != null) {
            return new PdfValue(xmpMetadataRecord.getSingleValue());
        }

        // Multi value metadata becomes an array of dictionaries.
        if(xmpMetadataRecord.getMultipleValues() != null) {
            ArrayList<HashMap<String, String>> multipleValues = xmpMetadataRecord.getMultipleValues();

            List<PdfValue> multipleValuesTransformed = new ArrayList<>();

            for (HashMap<String, String> map : multipleValues) {
                Map<String, PdfValue> values = new HashMap<>();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    values.put(entry.getKey(), new PdfValue(entry.getValue()));
                }
                multipleValuesTransformed.add(new PdfValue(values));
            }

            return new PdfValue(multipleValuesTransformed);
        }

        // Neither a single value nor a list of values is present.
        return null;
    }
}
