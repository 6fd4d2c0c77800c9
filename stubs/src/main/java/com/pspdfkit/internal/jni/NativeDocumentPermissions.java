// Stand-in for the native PDF core: PDF permission flags (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeDocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    EXTRACT_ACCESSIBILITY,
    ASSEMBLE,
    PRINT_HIGH_QUALITY
}
