package com.pspdfkit.internal.datastructures;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Static utility and helper methods for the {@link Quadrilateral} class.
 */
public class Quadrilaterals {

    /**
     * Return the axis-aligned {@link Quadrilateral} for a rectangle.
     *
     * @param rect the rectangle to transform.
     */
    @NonNull
    public static Quadrilateral fromRect(@NonNull RectF rect) {
        Preconditions.requireArgumentNotNull(rect, "rect");
        // Corners are passed as (x, y) pairs in the order top-left, top-right, bottom-left,
        // bottom-right. The rectangle's own top and bottom are kept as they are.
        return new Quadrilateral(rect.left, rect.top, rect.right, rect.top, rect.left,
                rect.bottom, rect.right, rect.bottom);
    }

    /**
     * Convert a list of rectangles to a list of axis-aligned {@link Quadrilateral}.
     *
     * @param rects the rectangles to transform.
     */
    @NonNull
    public static List<Quadrilateral> fromRects(@NonNull List<RectF> rects) {
        Preconditions.requireArgumentNotNull(rects, "rects");

        // The list is sized up front because it always ends up with one entry per input rectangle.
        final List<Quadrilateral> quadrilaterals = new ArrayList<>(rects.size());
        for (RectF rect : rects) {
            // A null element fails the check in fromRect. The output keeps the input's order and
            // size.
            quadrilaterals.add(Quadrilaterals.fromRect(rect));
        }

        return quadrilaterals;
    }

    /**
     * Calculate a rectangle enclosing the given quadrilateral. The enclosing rectangle may be
     * larger than the quadrilateral if it is rotated. In PDF coordinates.
     *
     * @param quad the quadrilateral to enclose in PDF coordinates.
     */
    @NonNull
    public static RectF getEnclosingPdfRect(@NonNull Quadrilateral quad) {
        Preconditions.requireArgumentNotNull(quad, "quad");
        // PDF y grows upward, so top takes the largest y and bottom the smallest, giving top >
        // bottom. For corner y values 10, 20, 40 and 50, top is 50 and bottom is 10.
        return new RectF(
                MathUtils.min(quad.topLeftX, quad.topRightX, quad.bottomLeftX, quad.bottomRightX),
                MathUtils.max(quad.topLeftY, quad.topRightY, quad.bottomLeftY, quad.bottomRightY),
                MathUtils.max(quad.topLeftX, quad.topRightX, quad.bottomLeftX, quad.bottomRightX),
                MathUtils.min(quad.topLeftY, quad.topRightY, quad.bottomLeftY, quad.bottomRightY));
    }

    /**
     * Returns a list of {@link RectF} that enclose the given list of {@link Quadrilateral}.
     * The enclosing rectangle may be larger than the quadrilaterals if they are rotated.
     * In PDF coordinates.
     *
     * @param quads list of quadrilaterals to enclose in PDF coordinates.
     * @return list of enclosing rectangles in PDF coordinates.
     */
    @NonNull
    public static List<RectF> getEnclosingPdfRects(@NonNull List<Quadrilateral> quads) {
        Preconditions.requireArgumentNotNull(quads, "quads");
        final List<RectF> rects = new ArrayList<>(quads.size());
        // A null element fails the check in getEnclosingPdfRect. The output is index-aligned with
        // the input.
        for (Quadrilateral quadrilateral : quads) {
            rects.add(getEnclosingPdfRect(quadrilateral));
        }
        return rects;
    }
}
