// Stand-in for the native PDF core: text search compare options.
package com.pspdfkit.internal.jni;

public enum NativeCompareOptionsFlags {
    CASE_INSENSITIVE,
    DIACRITIC_INSENSITIVE,
    SMART_SEARCH,
    REGULAR_EXPRESSION
}
