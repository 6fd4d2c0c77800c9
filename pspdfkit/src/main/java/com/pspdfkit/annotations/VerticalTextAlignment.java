package com.pspdfkit.annotations;

/**
 * Vertical alignment of free text; the order matches the stored byte value.
 */
public enum VerticalTextAlignment {
    TOP,
    CENTER,
    BOTTOM
}
