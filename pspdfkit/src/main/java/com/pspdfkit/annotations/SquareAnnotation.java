/*
 * Models a rectangle annotation whose geometry is its bounding box, and computes its measurement
 * label from that box. The measuring constructor runs the plain one first, so the box is already
 * in the property map when setMeasurementProperties applies the scale and precision.
 * getMeasurementLabelValue turns the box into four corner points and passes them to the shared
 * measurement helper.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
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

import java.util.Arrays;

/**
 * Square annotations display as a rectangle on the page.
 */
public class SquareAnnotation extends ShapeAnnotation {

    public SquareAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        // A null rect is rejected before anything is stored; the box is then written directly
        // under property key 9.
        Preconditions.requireArgumentNotNull(boundingBox, "rect");
        properties.put(9, boundingBox);
    }

    public SquareAnnotation(
            @IntRange(from = 0) int pageIndex,
            @NonNull RectF boundingBox,
            @NonNull Scale scale,
            @NonNull MeasurementPrecision precision) {
        this(pageIndex, boundingBox);
        setMeasurementProperties(scale, precision);
    }

    public SquareAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    SquareAnnotation getCopy() {
        SquareAnnotation copy = new SquareAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUARE;
    }

    /** The measured area is that of the bounding box. */
    @Nullable
    @Override
    protected MeasurementLabelValue getMeasurementLabelValue(@NonNull MeasurementProperties properties) {
        // The parameter hides the properties field, so in this method properties means the
        // measurement settings, not the property map.
        RectF box = getBoundingBox();
        // Corners run top-left, top-right, bottom-right, bottom-left, tracing the outline once; a
        // box with left 0, top 0, right 10 and bottom 20 gives (0,0), (10,0), (10,20), (0,20).
        return MeasurementHelpersKt.pdfPointsToMeasurementLabelValue(properties, Arrays.asList(
                new PointF(box.left, box.top), new PointF(box.right, box.top),
                new PointF(box.right, box.bottom), new PointF(box.left, box.bottom)));
    }
}
