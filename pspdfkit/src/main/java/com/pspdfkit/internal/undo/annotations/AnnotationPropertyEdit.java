package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * An edit that modifies an annotation.
 */
public final class AnnotationPropertyEdit extends AnnotationEdit {

    /** Key of the annotation property that is being edited. */
    final int propertyKey;
    /** Old value of the annotation property that is being edited. */
    @Nullable final Object oldValue;
    /** New value of the annotation property that is being edited. */
    @Nullable final Object newValue;

    /**
     * Creates a new annotation property edit that updates the property with the old value to a new
     * value on the specified annotation.
     * @param annotation Annotation whose property should be updated.
     * @param propertyKey Key of the property that should be changed.
     * @param oldValue The old value of the property.
     * @param newValue New values to which the property should be updated.
     */
    public AnnotationPropertyEdit(
            @NonNull Annotation annotation, int propertyKey, @Nullable Object oldValue, @Nullable Object newValue) {
        // Page index and object number are read once, here, so the edit keeps pointing at the page
        // and number the annotation had when the edit was created.
        this(annotation.getPageIndex(), annotation.getObjectNumber(), propertyKey, oldValue, newValue);
    }

    /**
     * Creates a new annotation property edit that wraps the data for updating one of the properties values to a known
     * value on a specified annotation.
     * @param pageIndex Page index of the annotation.
     * @param objectNumber Object number of the annotation that should be edited.
     * @param propertyKey Key of the property that should be changed.
     * @param oldValue The old value of the property.
     * @param newValue New values to which the property should be updated.
     */
    public AnnotationPropertyEdit(
            @IntRange(from = 0) int pageIndex,
            int objectNumber,
            int propertyKey,
            @Nullable Object oldValue,
            @Nullable Object newValue) {
        super(pageIndex, objectNumber);

        // Either value may be null. Undo writes oldValue and redo writes newValue under
        // propertyKey, so a null is passed to the property map as it is, not skipped.
        this.propertyKey = propertyKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
