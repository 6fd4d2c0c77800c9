// Stand-in for the native PDF core: PDF page boxes (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativePDFBoxType {
    MEDIABOX,
    CROPBOX,
    BLEEDBOX,
    TRIMBOX,
    ARTBOX
}
