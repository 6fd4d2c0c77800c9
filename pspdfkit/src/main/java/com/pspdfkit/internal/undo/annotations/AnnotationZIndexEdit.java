package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class AnnotationZIndexEdit extends AnnotationEdit {

    /** Z index before the edit occurred. */
    final int oldZIndex;
    /** Z index after the edit occurred. */
    final int newZIndex;

    /**
     * Creates an annotation z-index change.
     * @param pageIndex Page index of the annotation.
     * @param objectNumber Annotation's object number.
     * @param oldZIndex Z-index before the edit occurred.
     * @param newZIndex Z-index after the edit occurred.
     */
    public AnnotationZIndexEdit(@IntRange(from = 0) int pageIndex, int objectNumber, int oldZIndex, int newZIndex) {
        super(pageIndex, objectNumber);

        this.oldZIndex = oldZIndex;
        this.newZIndex = newZIndex;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationZIndexEdit that = (AnnotationZIndexEdit) o;
        // Only the two z-indices are compared, not the page index or object number. Two edits
        // making the same move on different annotations are therefore equal.
        return oldZIndex == that.oldZIndex && newZIndex == that.newZIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(oldZIndex, newZIndex);
    }
}
