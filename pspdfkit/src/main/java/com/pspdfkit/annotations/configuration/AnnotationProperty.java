package com.pspdfkit.annotations.configuration;

/** Annotation properties that tools and inspectors can offer for editing. */
public enum AnnotationProperty {
    COLOR,
    FILL_COLOR,
    OUTLINE_COLOR,
    THICKNESS,
    TEXT_SIZE,
    ALPHA,
    ANNOTATION_ALPHA,
    BORDER_STYLE,
    LINE_ENDS,
    LINE_ENDS_FILL_COLOR,
    FONT,
    OVERLAY_TEXT,
    REPEAT_OVERLAY_TEXT,
    NOTE_ICON,
    ANNOTATION_NOTE,
    SCALE,
    MEASUREMENT_PRECISION
}
