package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.datastructures.Quadrilaterals;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a base class for annotations that are composed of a list of rects.
 */
public abstract class BaseRectsAnnotation extends Annotation {
    BaseRectsAnnotation(int pageIndex) {
        super(pageIndex);
    }

    BaseRectsAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    /**
     * @return A list of rects (in PDF user space) that define the area of the markup annotation where text
     * is actually highlighted, underlined, or otherwise activated. Note that all of the rects
     * should be contained within the bounding box.
     */
    @NonNull
    public List<RectF> getRects() {
        // Rects are derived from the stored quadrilaterals, so each returned rect is the enclosing
        // rectangle of one quadrilateral in PDF user space.
        List<Quadrilateral> quadrilaterals = getInternal().getQuadrilaterals();
        // With no quadrilaterals stored, callers get a new empty list rather than null.
        if (quadrilaterals == null) { return new ArrayList<>(); }

        return Quadrilaterals.getEnclosingPdfRects(quadrilaterals);
    }

    /**
     * Sets all rectangles that defines the area of the markup annotation where text is actually highlighted,
     * underlined, or otherwise activated. It's recommended that each rectangle corresponds to a
     * single line of text.
     *
     * @param rects A list of all rectangles (in PDF user space) that defines the area of the
     *              markup annotation where text is actually highlighted, underlined, or otherwise activated.
     */
    public void setRects(@NonNull List<RectF> rects) {
        // The list and every element are checked before anything is stored, so a null anywhere
        // leaves the existing quadrilaterals untouched.
        Preconditions.requireArgumentNotNull(rects, "rects",
                "Annotation rectangles may not be null.");
        for (final RectF rect : rects) {
            Preconditions.requireArgumentNotNull(rect, "rects",
                    "Annotation rectangles may not contain a null element");
        }
        // Rects are stored as quadrilaterals, so reading them back goes through the enclosing-rect
        // conversion in getRects.
        getInternal().setQuadrilaterals(Quadrilaterals.fromRects(rects));
    }

    /**
     * The union of the rects, in the first rect's vertical order: PDF rects (top above bottom) are
     * sorted for the union, which would otherwise skip them as empty, and the result is flipped
     * back.
     */
    @NonNull
    static RectF boundingBoxOf(@NonNull List<RectF> rects) {
        final RectF box = new RectF(rects.get(0));
        box.sort();
        for (RectF rect : rects) {
            final RectF sorted = new RectF(rect);
            sorted.sort();
            box.union(sorted);
        }
        if (rects.get(0).top > rects.get(0).bottom) {
            final float top = box.top;
            box.top = box.bottom;
            box.bottom = top;
        }
        return box;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isResizable() {
        // The area comes from the rect list, so these annotations report themselves as not
        // resizable.
        return false;
    }
}
