package com.pspdfkit.internal.undo;

import androidx.annotation.IntRange;

/**
 * Base class for edits that are undone by an action on a single page of a PdfDocument.
 */
public abstract class PageEdit implements Edit {

    /** The page to update with the edit action. The pageIndex is not expected to ever change. */
    @IntRange(from = 0L)
    public final int pageIndex;

    /**
     * The index is zero-based and is not validated here.
     */
    protected PageEdit(@IntRange(from = 0L) final int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
