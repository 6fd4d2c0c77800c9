// Stand-in for the native PDF core: license features.
package com.pspdfkit.internal.jni;

public enum NativeLicenseFeatures {
    PDF_CREATION,
    DIGITAL_SIGNATURES,
    ANNOTATION_EDITING,
    INDEXED_FTS,
    ANNOTATION_REPLIES,
    IMAGE_DOCUMENT,
    DOCUMENT_EDITING,
    ACRO_FORMS,
    COMPARISON,
    REDACTION,
    WEBKIT_HTML_CONVERSION,
    READER_VIEW,
    ELECTRONIC_SIGNATURES,
    MEASUREMENT_TOOLS,
    CONTENT_EDITING
}
