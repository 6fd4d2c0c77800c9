/*
 * Shared point handling for annotations drawn through a list of points. setPointList copies points
 * into property 103 and fits the bounding box around them. getPointList hands out fresh copies,
 * which updateTransformationProperties rescales from the old box to the new one and writes back.
 * Line ends live as a list in property 102.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base class of the annotations drawn along a list of points (lines, polylines and polygons).
 * The points are stored under key 103 and the line ends under key 102.
 */
public abstract class BaseLineAnnotation extends ShapeAnnotation {

    BaseLineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    BaseLineAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    /**
     * Alias for the border width, which setPointList reads when it pads the bounding box, so the
     * width in effect at that call decides the padding.
     */
    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    /** The points in PDF coordinates. */
    @NonNull
    @SuppressWarnings("unchecked")
    List<PointF> getPointList() {
        // A missing key gives an empty list; each point is copied so callers can change the result
        // without touching the stored points.
        final List<PointF> points = properties.get(103, List.class);
        if (points == null) {
            return new ArrayList<>();
        }
        final List<PointF> copy = new ArrayList<>(points.size());
        for (PointF point : points) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    /** Stores the points and grows the bounding box to hold them. */
    void setPointList(@NonNull List<PointF> points) {
        Preconditions.requireArgumentNotNull(points, "points");
        final List<PointF> copy = new ArrayList<>(points.size());
        for (PointF point : points) {
            Preconditions.requireArgumentNotNull(point, "points", "Points may not contain a null element");
            copy.add(new PointF(point.x, point.y));
        }
        properties.put(103, copy);
        // An empty list is stored but leaves the bounding box as it was. Otherwise the box starts
        // at the first point, grows to every point and widens by half the line width on each side.
        // Example: (10,20) and (50,80) with width 4 give (10,20,50,80), then (8,18,52,82), stored
        // as left 8, top 82, right 52, bottom 18.
        if (!copy.isEmpty()) {
            final float halfWidth = getBorderWidth() / 2;
            final RectF box = new RectF(copy.get(0).x, copy.get(0).y, copy.get(0).x, copy.get(0).y);
            for (PointF point : copy) {
                box.union(point.x, point.y);
            }
            box.inset(-halfWidth, -halfWidth);
            // Bounding boxes are kept in PDF orientation: top above bottom.
            setBoundingBox(new RectF(box.left, box.bottom, box.right, box.top));
        }
    }

    /** The start and end line ends; NONE when not set. */
    @NonNull
    @SuppressWarnings("unchecked")
    public Pair<LineEndType, LineEndType> getLineEnds() {
        final List<LineEndType> lineEnds = properties.get(102, ArrayList.class);
        // A missing list, or a list too short for that end, gives NONE for that end.
        final LineEndType start = lineEnds != null && lineEnds.size() > 0 ? lineEnds.get(0) : LineEndType.NONE;
        final LineEndType end = lineEnds != null && lineEnds.size() > 1 ? lineEnds.get(1) : LineEndType.NONE;
        return new Pair<>(start, end);
    }

    public void setLineEnds(@NonNull LineEndType lineEnd1, @NonNull LineEndType lineEnd2) {
        Preconditions.requireArgumentNotNull(lineEnd1, "lineEnd1");
        Preconditions.requireArgumentNotNull(lineEnd2, "lineEnd2");
        properties.put(102, new ArrayList<>(Arrays.asList(lineEnd1, lineEnd2)));
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        final List<PointF> points = getPointList();
        // A zero-width or zero-height old box would divide by zero, so the points are left
        // unchanged.
        if (points.isEmpty() || oldBoundingBox.width() == 0 || oldBoundingBox.height() == 0) {
            return;
        }
        final float scaleX = newBoundingBox.width() / oldBoundingBox.width();
        final float scaleY = newBoundingBox.height() / oldBoundingBox.height();
        // Each point keeps its relative place between the boxes, anchored at left and top. Both
        // heights are negative in PDF orientation, so scaleY stays positive. Example: old
        // (0,100,100,0) to new (0,200,200,0) gives scales 2 and 2, moving (50,50) to (100,100).
        for (PointF point : points) {
            point.set(newBoundingBox.left + (point.x - oldBoundingBox.left) * scaleX,
                    newBoundingBox.top + (point.y - oldBoundingBox.top) * scaleY);
        }
        // Written straight to key 103 instead of through setPointList, so the bounding box is not
        // refitted here.
        properties.put(103, points);
    }

    /** Measures along the points: the length for lines and polylines, the area for polygons. */
    @Nullable
    @Override
    protected MeasurementLabelValue getMeasurementLabelValue(@NonNull MeasurementProperties properties) {
        return MeasurementHelpersKt.pdfPointsToMeasurementLabelValue(properties, Collections.unmodifiableList(getPointList()));
    }
}
