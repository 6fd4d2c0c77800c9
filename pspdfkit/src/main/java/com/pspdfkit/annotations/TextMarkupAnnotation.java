package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.util.List;

/**
 * Base class of annotations that mark up text: highlight, underline, strikeout and squiggly.
 */
public abstract class TextMarkupAnnotation extends BaseRectsAnnotation {

    TextMarkupAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
        if (!rects.isEmpty()) {
            setBoundingBox(boundingBoxOf(rects));
        }
    }

    TextMarkupAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    /** The page text under the marked-up rects; empty while not attached to a document. */
    @NonNull
    public String getHighlightedText() {
        final InternalPdfDocument document = getInternal().getInternalDocument();
        if (document == null) {
            return "";
        }
        final StringBuilder text = new StringBuilder();
        for (RectF rect : getRects()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(document.getPageText(getPageIndex(), rect));
        }
        return text.toString();
    }
}
