// Stand-in for the native PDF core: media window types, as numbered in PDF (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeMediaWindowType {
    FLOATING,
    FULL_SCREEN,
    HIDDEN,
    USE_ANNOTATION_RECTANGLE
}
