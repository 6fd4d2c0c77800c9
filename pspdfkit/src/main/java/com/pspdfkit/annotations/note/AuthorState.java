package com.pspdfkit.annotations.note;

/** Review state an author gave an annotation; the order matches the native author states. */
public enum AuthorState {
    NONE,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
