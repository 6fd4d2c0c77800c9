package com.pspdfkit.annotations;

/**
 * Kinds of annotations. The order matches the native core's annotation types, which are converted by ordinal.
 */
public enum AnnotationType {
    NONE,
    NOTE,
    LINK,
    FREETEXT,
    LINE,
    SQUARE,
    CIRCLE,
    POLYGON,
    POLYLINE,
    HIGHLIGHT,
    UNDERLINE,
    SQUIGGLY,
    STRIKEOUT,
    STAMP,
    CARET,
    INK,
    POPUP,
    FILE,
    SOUND,
    WIDGET,
    SCREEN,
    TRAPNET,
    WATERMARK,
    TYPE3D,
    REDACT,
    RICHMEDIA
}
