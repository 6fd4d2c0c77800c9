package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * An edit that adds an annotation to its page or removes it from there. The annotation itself is
 * kept, so that it can be added again with its properties.
 */
public final class AnnotationAddRemoveEdit extends AnnotationEdit {

    /** The added or removed annotation. */
    @NonNull final Annotation annotation;
    /** The position of the annotation in the z-order of its page. */
    final int zIndex;
    /** Whether the annotation was added, rather than removed. */
    final boolean added;

    /** Must be created while the annotation is on its page, so that its object number is known. */
    public AnnotationAddRemoveEdit(@NonNull Annotation annotation, int zIndex, boolean added) {
        super(annotation.getPageIndex(), annotation.getObjectNumber());
        this.annotation = annotation;
        this.zIndex = zIndex;
        this.added = added;
    }
}
