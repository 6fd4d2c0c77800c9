package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

/**
 * Represents a view that groups multiple annotations.
 */
public interface AnnotationViewGroup<T extends Annotation> extends AnnotationView<T> {

    /**
     * Sets the annotations grouped by this view.
     *
     * @param annotations The annotations to set. This list must be non-null.
     */
    void setAnnotations(@NonNull List<? extends T> annotations);

    /**
     * Returns the annotations set on this view. Layout helpers treat a view of this type as one
     * unit and size it to the union of these bounding boxes.
     */
    @NonNull
    List<T> getAnnotations();

}
