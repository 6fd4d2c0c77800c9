package com.pspdfkit.annotations;

/**
 * Border styles of an annotation, stored by ordinal.
 */
public enum BorderStyle {
    NONE,
    SOLID,
    DASHED,
    BEVELED,
    INSET,
    UNDERLINE
}
