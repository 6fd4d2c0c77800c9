package com.pspdfkit.undo;

/**
 * Kinds of page change made by the document editor.
 */
public enum EditingOperation {
    REMOVE,
    MOVE,
    INSERT,
    ROTATE,
    INSERTREFERENCE
}
