// Stand-in for the native PDF core: annotation types, in the order of the SDK's AnnotationType (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeAnnotationType {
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
