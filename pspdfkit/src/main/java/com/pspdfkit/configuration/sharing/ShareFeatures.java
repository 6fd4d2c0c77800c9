package com.pspdfkit.configuration.sharing;

/** Sharing actions that can be enabled. */
public enum ShareFeatures {
    DOCUMENT_SHARING, EMBEDDED_FILE_SHARING, FREE_TEXT_ANNOTATION_SHARING, IMAGE_SHARING, NOTE_ANNOTATION_SHARING, NOTE_EDITOR_CONTENT_SHARING, SOUND_SHARING
}
