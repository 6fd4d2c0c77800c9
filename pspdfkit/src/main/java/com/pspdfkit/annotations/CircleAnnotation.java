/*
 * Represents an ellipse-shaped annotation whose geometry lives in the shared property map, stored
 * under the bounding-box key at construction. Callers build it from a page index and box,
 * optionally with a measurement scale and precision, or wrap an existing property map. Copies are
 * built over the same map with the copy flag set, then prepared by the internal object. The
 * measurement label is derived only from the bounding box's width and height.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * Circle annotations display as an ellipse on the page.
 */
public class CircleAnnotation extends ShapeAnnotation {

    public CircleAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        // Rejects a null box before it is stored, so later reads of the bounding box have a value.
        Preconditions.requireArgumentNotNull(boundingBox, "rect");
        // Property key 9 holds the bounding box.
        properties.put(9, boundingBox);
    }

    public CircleAnnotation(
            @IntRange(from = 0) int pageIndex,
            @NonNull RectF boundingBox,
            @NonNull Scale scale,
            @NonNull MeasurementPrecision precision) {
        // Delegating first checks and stores the box before the measurement properties are
        // applied.
        this(pageIndex, boundingBox);
        setMeasurementProperties(scale, precision);
    }

    public CircleAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    /* package */ CircleAnnotation getCopy() {
        CircleAnnotation copy = new CircleAnnotation(properties, true);
        // Runs after construction so the copy's internal state is adjusted before it is returned.
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLE;
    }

    /**
     * Circles have a measured area, but they don't have length.
     *
     * @return The measured area label value of the circle.
     */
    @Nullable
    @Override
    protected MeasurementLabelValue getMeasurementLabelValue(@NonNull MeasurementProperties properties) {
        RectF boundingBox = getBoundingBox();
        // Passes both dimensions because an ellipse's area depends on its two axes, not a single
        // length.
        return MeasurementHelpersKt.circleSizeToAreaLabelValue(properties, boundingBox.width(), boundingBox.height());
    }

}
