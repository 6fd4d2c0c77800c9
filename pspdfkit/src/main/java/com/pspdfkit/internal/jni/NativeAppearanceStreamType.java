package com.pspdfkit.internal.jni;

/**
 * Appearance stream related JNI enums
 */
@SuppressWarnings("unused")
public enum NativeAppearanceStreamType {
    /**
     * The normal appearance is used when the annotation is not interacted with.
     */
    NORMAL,
    /**
     * The rollover appearance is used when the mouse cursor is inside the annotation area.
     */
    ROLLOVER,
    /**
     * The down appearance is used when the mouse is pressing down on the annotation, or on the interactive portion of this annotation, if it exists.
     */
    DOWN,
    /**
     * Redaction annotation overlay text rendering.
     */
    REDACTION
}
