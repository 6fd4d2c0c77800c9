package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;

import com.pspdfkit.internal.undo.PageEdit;

/**
 * An edit that affects a specified annotation.
 */
public abstract class AnnotationEdit extends PageEdit {

    /** Object number of the annotation that this edit affects. */
    public final int objectNumber;

    /**
     * Creates the annotation edit with specified page index and object number for annotation.
     * @param pageIndex Page index of the annotation.
     * @param objectNumber Annotation's object number.
     */
    protected AnnotationEdit(@IntRange(from = 0) int pageIndex, int objectNumber) {
        super(pageIndex);
        // The number is stored as recorded. Executors resolve it through their remapping before
        // lookup, because the annotation may have been renumbered since the edit was made.
        this.objectNumber = objectNumber;
    }
}
