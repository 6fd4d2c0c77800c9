/*
 * Freehand ink annotation storing its strokes as a list of point lists in property 100. setLines
 * deep-copies the strokes and fits the bounding box around every point. getLines hands out deep
 * copies, which updateTransformationProperties rescales from the old box to the new one and stores
 * back without refitting the box.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Freehand drawing: a list of lines, each a list of points, stored under key 100.
 */
public class InkAnnotation extends Annotation {

    public InkAnnotation(@IntRange(from = 0) int pageIndex) {
        super(pageIndex);
    }

    public InkAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    InkAnnotation getCopy() {
        InkAnnotation copy = new InkAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /**
     * Alias for the border width; setLines reads it to pad the bounding box, so the width in
     * effect when the lines are set decides the padding.
     */
    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    /** A copy of the lines in PDF coordinates. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        // A missing key gives an empty list; the deep copy lets callers change points without
        // touching the stored strokes.
        final List<List<PointF>> lines = properties.get(100, List.class);
        final List<List<PointF>> copy = new ArrayList<>();
        if (lines != null) {
            for (List<PointF> line : lines) {
                final List<PointF> lineCopy = new ArrayList<>(line.size());
                for (PointF point : line) {
                    lineCopy.add(new PointF(point.x, point.y));
                }
                copy.add(lineCopy);
            }
        }
        return copy;
    }

    /** Stores the lines and sets the bounding box around them (widened by half the line width). */
    public void setLines(@NonNull List<List<PointF>> lines) {
        Preconditions.requireArgumentNotNull(lines, "lines");
        final List<List<PointF>> copy = new ArrayList<>(lines.size());
        // Stays null until the first point is seen, so strokes with no points add nothing, and a
        // list without any point leaves the bounding box unchanged.
        RectF box = null;
        for (List<PointF> line : lines) {
            final List<PointF> lineCopy = new ArrayList<>(line.size());
            for (PointF point : line) {
                lineCopy.add(new PointF(point.x, point.y));
                if (box == null) {
                    box = new RectF(point.x, point.y, point.x, point.y);
                } else {
                    box.union(point.x, point.y);
                }
            }
            copy.add(lineCopy);
        }
        properties.put(100, copy);
        // Example: points (0,0) and (10,5) with width 2 give (0,0,10,5), inset to (-1,-1,11,6),
        // stored top above bottom as left -1, top 6, right 11, bottom -1.
        if (box != null) {
            final float halfWidth = getLineWidth() / 2;
            box.inset(-halfWidth, -halfWidth);
            setBoundingBox(new RectF(box.left, box.bottom, box.right, box.top));
        }
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        // A zero-width or zero-height old box would divide by zero, so such boxes leave the
        // strokes as they are.
        if (oldBoundingBox.width() == 0 || oldBoundingBox.height() == 0) {
            return;
        }
        final float scaleX = newBoundingBox.width() / oldBoundingBox.width();
        final float scaleY = newBoundingBox.height() / oldBoundingBox.height();
        final List<List<PointF>> lines = getLines();
        for (List<PointF> line : lines) {
            for (PointF point : line) {
                point.set(newBoundingBox.left + (point.x - oldBoundingBox.left) * scaleX,
                        newBoundingBox.top + (point.y - oldBoundingBox.top) * scaleY);
            }
        }
        properties.put(100, lines);
    }
}
