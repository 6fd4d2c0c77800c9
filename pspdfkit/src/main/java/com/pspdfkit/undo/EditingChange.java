/*
 * Records one page change from the document editor as an immutable value: which kind of operation
 * it was, plus three page indices. The constructor sets all four fields once, and the getters
 * return them unchanged.
 */
package com.pspdfkit.undo;

import androidx.annotation.NonNull;

/**
 * One page change made by the document editor.
 */
public final class EditingChange {

    @NonNull private final EditingOperation editingOperation;
    private final int affectedPageIndex;
    private final int pageIndexDestination;
    private final int pageReferenceSourceIndex;

    /**
     * The arguments are stored exactly as given. No index is checked here, either against a page
     * count or against the operation, so every index passes through unchanged, whatever the kind
     * of change.
     */
    public EditingChange(@NonNull EditingOperation editingOperation, int affectedPageIndex,
                         int pageIndexDestination, int pageReferenceSourceIndex) {
        this.editingOperation = editingOperation;
        this.affectedPageIndex = affectedPageIndex;
        this.pageIndexDestination = pageIndexDestination;
        this.pageReferenceSourceIndex = pageReferenceSourceIndex;
    }

    @NonNull
    public EditingOperation getEditingOperation() {
        return editingOperation;
    }

    public int getAffectedPageIndex() {
        return affectedPageIndex;
    }

    public int getPageIndexDestination() {
        return pageIndexDestination;
    }

    public int getPageReferenceSourceIndex() {
        return pageReferenceSourceIndex;
    }
}
