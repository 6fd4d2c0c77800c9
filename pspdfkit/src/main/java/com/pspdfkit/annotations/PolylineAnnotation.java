/*
 * Models a polyline annotation as a page index plus an ordered list of points in PDF coordinates,
 * held through the point-list accessors it inherits. Both public creating constructors end up in
 * setPoints. getCopy rebuilds the annotation from the same property map with the copy flag set,
 * then prepares the copy's internal state before returning it.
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
 * A polyline through a list of points.
 */
public class PolylineAnnotation extends BaseLineAnnotation {

    public PolylineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex);
        setPoints(points);
    }

    public PolylineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points,
                          @NonNull Scale scale, @NonNull MeasurementPrecision precision) {
        this(pageIndex, points);
        // Runs after this(...) has stored the points, so the scale and precision are applied to an
        // annotation that already has its geometry.
        setMeasurementProperties(scale, precision);
    }

    public PolylineAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    PolylineAnnotation getCopy() {
        PolylineAnnotation copy = new PolylineAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYLINE;
    }

    /** The points in PDF coordinates. */
    @NonNull
    public List<PointF> getPoints() {
        // Reads the same list that setPoints writes through setPointList.
        return getPointList();
    }

    public void setPoints(@NonNull List<PointF> points) {
        setPointList(points);
    }
}
