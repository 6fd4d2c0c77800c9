package com.pspdfkit.document;

/**
 * The edge at which the pages of a document are bound: left edge for left-to-right reading,
 * right edge for right-to-left reading.
 */
public enum PageBinding {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE
}
