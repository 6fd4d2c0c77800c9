/*
 * A two-point line stored through BaseLineAnnotation's point list, so setting its points also fits
 * the bounding box. A dimension intent byte in property 104 marks lines that calibrate a
 * measurement scale; createCalibrationLineAnnotation writes it and isCalibration checks for it.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Arrays;
import java.util.List;

/**
 * A straight line between two points.
 */
public class LineAnnotation extends BaseLineAnnotation {

    /** Line intent stored for lines used to calibrate a measurement scale. */
    private static final byte LINE_INTENT_DIMENSION = 1;

    public LineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull PointF point1, @NonNull PointF point2) {
        super(pageIndex);
        setPoints(point1, point2);
    }

    public LineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull PointF point1, @NonNull PointF point2,
                          @NonNull Scale scale, @NonNull MeasurementPrecision precision) {
        // The points and bounding box are set first, then the scale and precision.
        this(pageIndex, point1, point2);
        setMeasurementProperties(scale, precision);
    }

    public LineAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    /** A dimension line, used to calibrate the measurement scale. */
    @NonNull
    public static LineAnnotation createCalibrationLineAnnotation(int pageIndex, @NonNull PointF point1, @NonNull PointF point2) {
        final LineAnnotation annotation = new LineAnnotation(pageIndex, point1, point2);
        // Stored as a byte, the same type isCalibration reads back.
        annotation.properties.put(104, LINE_INTENT_DIMENSION);
        return annotation;
    }

    /** Whether this is a dimension line that calibrates the measurement scale. */
    public boolean isCalibration() {
        // Comparing from the constant's side makes a missing key, read as null, give false.
        return Byte.valueOf(LINE_INTENT_DIMENSION).equals(properties.get(104, Byte.class));
    }

    @Override
    LineAnnotation getCopy() {
        LineAnnotation copy = new LineAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() {
        final List<PointF> points = getPointList();
        // Fewer than two stored points give two points at the origin; otherwise the first two
        // copies from getPointList are returned, so changing them does not move the line.
        if (points.size() < 2) {
            return new Pair<>(new PointF(), new PointF());
        }
        return new Pair<>(points.get(0), points.get(1));
    }

    public void setPoints(@NonNull PointF point1, @NonNull PointF point2) {
        Preconditions.requireArgumentNotNull(point1, "point1");
        Preconditions.requireArgumentNotNull(point2, "point2");
        // Going through setPointList copies both points, rejects nulls and refits the bounding
        // box.
        setPointList(Arrays.asList(point1, point2));
    }
}
