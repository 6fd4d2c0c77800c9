/*
 * A highlight markup annotation: rect handling comes from TextMarkupAnnotation, and this class
 * adds only its type and a typed copy.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/**
 * Highlight text markup over the given rects.
 */
public class HighlightAnnotation extends TextMarkupAnnotation {

    public HighlightAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public HighlightAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    HighlightAnnotation getCopy() {
        // Built from the same property map with the copy flag set, then prepared through the
        // internal helper, as the other annotation classes here do.
        HighlightAnnotation copy = new HighlightAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.HIGHLIGHT;
    }
}
