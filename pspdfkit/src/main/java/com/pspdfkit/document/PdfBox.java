package com.pspdfkit.document;

/**
 * The boxes of a PDF page. Listed in the order of the native box types.
 */
public enum PdfBox {
    MEDIA_BOX,
    CROP_BOX,
    BLEED_BOX,
    TRIM_BOX,
    ART_BOX
}
