package com.pspdfkit.annotations;

/**
 * Annotation flags, in the order of their bits in the PDF flags field (bit = 1 << ordinal).
 */
public enum AnnotationFlags {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS
}
