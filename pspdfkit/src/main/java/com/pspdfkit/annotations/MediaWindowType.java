package com.pspdfkit.annotations;

/**
 * Where media is played; the order matches the native media window types.
 */
public enum MediaWindowType {
    FLOATING,
    FULL_SCREEN,
    HIDDEN,
    USE_ANNOTATION_RECTANGLE
}
