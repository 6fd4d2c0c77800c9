package com.pspdfkit.annotations;

/**
 * Line end styles of line and polyline annotations, stored by ordinal.
 */
public enum LineEndType {
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH
}
