// Stand-in for the native PDF core: content editing commands.
package com.pspdfkit.internal.jni;

public enum NativeContentEditingCommand {
    DETECT_PARAGRAPHS,
    GET_TEXT_BLOCKS,
    RENDER_TEXT_BLOCK,
    SET_SELECTION,
    INSERT_TEXT,
    DELETE_RANGE,
    APPLY_FORMAT,
    LAYOUT,
    RESTORE,
    CREATE_TEXT_BLOCK,
    INSERT_CONTENT_REF,
    GET_FACE_LIST,
    SAVE
}
