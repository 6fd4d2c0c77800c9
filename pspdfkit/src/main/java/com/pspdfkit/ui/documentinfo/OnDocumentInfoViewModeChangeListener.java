package com.pspdfkit.ui.documentinfo;

/**
 * Told when the document info view is about to enter or leave its editing mode; it may stop the
 * change.
 */
public interface OnDocumentInfoViewModeChangeListener {

    /**
     * Called before the document info view enters editing mode.
     *
     * @return {@code true} to keep the view out of editing mode.
     */
    boolean onDocumentInfoViewEditingModeEnter();

    /**
     * Called before the document info view leaves editing mode, which applies and saves the edits.
     *
     * @return {@code true} to stay in editing mode without applying the edits.
     */
    boolean onDocumentInfoViewEditingModeExit();
}
