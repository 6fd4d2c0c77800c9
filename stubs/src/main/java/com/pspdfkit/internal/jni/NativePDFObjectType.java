// Stand-in for the native PDF core: types of a PDF object value.
package com.pspdfkit.internal.jni;

public enum NativePDFObjectType {
    NAME,
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN,
    ARRAY,
    DICTIONARY
}
