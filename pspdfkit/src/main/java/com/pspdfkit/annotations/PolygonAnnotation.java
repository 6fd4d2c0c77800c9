/*
 * A polygon whose points are kept by BaseLineAnnotation in property 103; this class exposes them
 * under public names, sets its type and makes typed copies.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/**
 * A polygon through a list of points, closed back to the first point.
 */
public class PolygonAnnotation extends BaseLineAnnotation {

    public PolygonAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex);
        setPoints(points);
    }

    public PolygonAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points,
                          @NonNull Scale scale, @NonNull MeasurementPrecision precision) {
        // The points, and the bounding box fitted to them, are set before the measurement scale
        // and precision.
        this(pageIndex, points);
        setMeasurementProperties(scale, precision);
    }

    public PolygonAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    PolygonAnnotation getCopy() {
        PolygonAnnotation copy = new PolygonAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYGON;
    }

    /** The points in PDF coordinates. */
    @NonNull
    public List<PointF> getPoints() {
        // A fresh copy each call, empty when no points are stored.
        return getPointList();
    }

    public void setPoints(@NonNull List<PointF> points) {
        // Copies the points, rejects null elements and refits the bounding box around them unless
        // the list is empty.
        setPointList(points);
    }
}
