/*
 * Keeps an ordered list of points for a line-style shape and recomputes the measurement label
 * whenever points are added or replaced. While touching and holding two or more points, addPoint
 * moves the last point instead of appending, so a drag stretches the line end. finish turns
 * touching off, marks drawing done and shows the measurement text. The shape is valid only when
 * its first two points are at least minimumValidLineLength apart on at least one axis.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseLineShape extends BorderShape {
    @NonNull protected final List<PointF> points = new ArrayList<>();

    private boolean isTouching = false;
    private boolean isFinished = false;

    private float minimumValidLineLength = 1;

    BaseLineShape(
            @ColorInt int pathColor,
            @ColorInt int fillColor,
            float lineThickness,
            float alpha,
            @NonNull BorderStylePreset borderStylePreset) {
        super(pathColor, fillColor, lineThickness, alpha, borderStylePreset);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix pdfPointsToViewTransformation, float currentScale) {
        // With fewer than two points it always appends, so the first two touches set the start and
        // a movable end point.
        if (isTouching && points.size() >= 2) {
            final PointF lastPoint = points.get(points.size() - 1);
            // Copies the coordinates into the stored PointF, so the caller's object is not kept in
            // the list.
            lastPoint.set(point);
        } else {
            points.add(point);
        }
        updateMeasurementValueText();
    }

    @Override
    protected boolean shouldDraw() {
        // A single point cannot form a segment, so nothing is drawn until there is a second point.
        return points.size() >= 2 && super.shouldDraw();
    }

    /** Remove the last point added. */
    public void removeLastPoint() {
        if (!points.isEmpty()) {
            points.remove(points.size() - 1);
        }
    }

    public void setPoints(@NonNull final PointF... pointArray) {
        setPoints(Arrays.asList(pointArray));
    }

    @NonNull
    public List<PointF> getPoints() {
        // Returns the live list, so callers that change it change the shape's points directly.
        return points;
    }

    public void setPoints(@NonNull List<PointF> newPointList) {
        // The list itself is copied, but the PointF objects stay shared with the caller, and
        // addPoint may later change them in place.
        points.clear();
        points.addAll(newPointList);
        updateMeasurementValueText();
    }

    /** Finishes the line and shows its measurement text. */
    public void finish() {
        isTouching = false;
        isFinished = true;
        setDrawingProgress(DrawingProgress.DONE);
        showMeasurementText(true);
    }

    public boolean isFinished() {
        return isFinished;
    }

    /** While touching, new points replace the last point instead of being appended. */
    public void setTouching(boolean touching) {
        this.isTouching = touching;
    }

    /**
     * The line needs at least two points, and the first two points must not lie closer to each
     * other than the minimum valid line length on both axes.
     */
    @Override
    public boolean isShapeValid() {
        if (points.size() < 2) {
            return false;
        }

        // Example with a minimum of 1: (0,0) and (0.5,0.8) are too close on both axes, so the
        // shape is invalid, but (0,0) and (0.5,3) is valid.
        if (Math.abs(points.get(0).x - points.get(1).x) < minimumValidLineLength) {
            if (Math.abs(points.get(0).y - points.get(1).y) < minimumValidLineLength) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void updateMeasurementValueText() {
        // The label is only computed once measurement properties exist and a positive page scale
        // has been set, since the default scale is negative.
        if (measurementProperties != null && currentPageScale > 0) {
            final MeasurementLabelValue measurementLabelValue = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(
                    measurementProperties,
                    currentPageScale,
                    points,
                    pdfPointsToPageViewTransformation);
            // When no label can be computed, the previous display text is kept.
            if (measurementLabelValue != null) {
                measurementDisplayText = measurementLabelValue.getLabel();
            }
        }
    }
}
