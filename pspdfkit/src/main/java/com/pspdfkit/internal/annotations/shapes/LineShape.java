package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Represents a shape that consists of two points and has a line in between them.
 */
public class LineShape extends PolylineShape {

    /**
     * Create a line shape with a default color (transparent), thickness (1) and alpha (opaque).
     */
    public LineShape() {
        // Stroke and fill are transparent and both ends are NONE, so nothing is visible until the
        // colours are set.
        this(Color.TRANSPARENT, Color.TRANSPARENT, 1, 1, BorderStylePreset.SOLID, new Pair<>(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * Create a line shape with a given color, thickness and alpha.
     *
     * @param strokeColor     Color that will be used to draw the shape and its line endings.
     * @param fillColor       Color that will be used to fill this line end.
     * @param strokeWidthDp   Thickness of the each line stroke.
     * @param alpha           Alpha of the line.
     * @param borderStylePreset Border style of the shape that will be used when applying border style to the shape.
     * @param lineEnds        Line end types connected to the start and end of the line.
     */
    public LineShape(@ColorInt final int strokeColor, @ColorInt final int fillColor, final float strokeWidthDp, final float alpha, @NonNull BorderStylePreset borderStylePreset, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(strokeColor, fillColor, strokeWidthDp, alpha, borderStylePreset, lineEnds);
    }

    /**
     * Add a point to this shape.
     *
     * Calling this will change the last point if there's already two points.
     */
    @Override
    public void addPoint(@NonNull PointF point, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale) {
        // The first two calls add points; any later call only moves the second point, so a line
        // never holds more than two.
        if (points.size() < 2) {
            super.addPoint(point, pdfToViewTransformation, currentPageScale);
        } else {
            // Mutates the existing PointF in place, so the measurement text has to be refreshed
            // here since the superclass add path is skipped.
            points.get(1).set(point);
            updateMeasurementValueText();
        }
    }

    public void setLine(float x1, float y1, float x2, float y2) {
        setPoints(new PointF(x1, y1), new PointF(x2, y2));
    }
}
