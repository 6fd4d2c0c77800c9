package com.pspdfkit.document.sharing;

/**
 * What the receiving app is asked to do with a shared document.
 */
public enum ShareAction {
    /** Open the document ({@code ACTION_VIEW}). */
    VIEW,
    /** Send the document ({@code ACTION_SEND}). */
    SEND
}
