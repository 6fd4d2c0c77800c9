/*
 * Squiggly markup adds only its annotation type to TextMarkupAnnotation, which stores the rects
 * and derives the bounding box from them. getCopy rebuilds from the same property map and prepares
 * the copy's internal state.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/**
 * Squiggly text markup over the given rects.
 */
public class SquigglyAnnotation extends TextMarkupAnnotation {

    public SquigglyAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public SquigglyAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    SquigglyAnnotation getCopy() {
        // The class declares no fields, so the property map is all the copy needs from here.
        SquigglyAnnotation copy = new SquigglyAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUIGGLY;
    }
}
