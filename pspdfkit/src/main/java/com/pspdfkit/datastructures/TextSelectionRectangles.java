package com.pspdfkit.datastructures;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The rectangles (in PDF coordinates) of a text selection: those of the selected characters and
 * the merged ones used for markup.
 */
public final class TextSelectionRectangles {

    @NonNull private final List<RectF> rectangles;
    @NonNull private final List<RectF> markupRectangles;

    public TextSelectionRectangles(@NonNull List<RectF> rectangles, @NonNull List<RectF> markupRectangles) {
        this.rectangles = rectangles;
        this.markupRectangles = markupRectangles;
    }

    @NonNull
    public List<RectF> getRectangles() {
        return rectangles;
    }

    @NonNull
    public List<RectF> getMarkupRectangles() {
        return markupRectangles;
    }
}
