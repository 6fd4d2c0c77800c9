/*
 * Turns drawn points or shape sizes into a measurement label and numeric value. View points are
 * mapped into PDF space and then handed to the PDF-point path. That path picks a native distance
 * or area calculation from the measurement mode. Circles instead compute their area from
 * bounding-box width and height. Both paths format the result with Formatter using the same
 * measurement properties. The other helpers map annotation types to modes, build unit suffixes,
 * and copy a Scale with one field replaced.
 */
package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.core.NativeConverters.scaleToNativeMeasurementScale
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.toArrayList
import kotlin.math.abs

internal fun pdfPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pdfPoints : List<PointF>
): MeasurementLabelValue? {
    // An empty point list yields null before any native call, so callers must handle a null
    // result.
    if (pdfPoints.isEmpty()) return null
    val scale = measurementProperties.scale
    val measurementPoints = pdfPoints.toArrayList()
    val measurementScale = scaleToNativeMeasurementScale(scale)

    // A NaN result from the native calculator is shown as zero.
    val measurementValue = when (measurementProperties.mode) {
        // Both DISTANCE and PERIMETER use the distance calculation over the points in their given
        // order. The when has no else branch, so a new MeasurementMode will not compile until it
        // gets a branch here.
        MeasurementMode.DISTANCE, MeasurementMode.PERIMETER -> NativeMeasurementCalculator.getMeasurementDistance(measurementPoints, measurementScale)
        MeasurementMode.AREA -> NativeMeasurementCalculator.getMeasurementArea(measurementPoints, measurementScale)
    }.let { if (it.isNaN()) 0.0 else it }

    // The label is formatted from the Float-narrowed value, the same number stored in the result,
    // so the text and the value agree.
    val emt = Formatter.format(
        measurementProperties,
        measurementValue.toFloat()
    )
    return MeasurementLabelValue(
        label = emt,
        value = measurementValue.toFloat()
    )
}

/**
 * Unlike the point-based path, this never returns null.
 */
internal fun circleSizeToAreaLabelValue(
    measurementProperties: MeasurementProperties,
    width: Float,
    height: Float
): MeasurementLabelValue {
    val scale = measurementProperties.scale
    // abs keeps a flipped bounding box from giving a negative size.
    val measurementScale = scaleToNativeMeasurementScale(scale)
    // For example, width -20 and height 10 reach the native call as 20.0 and 10.0.
    val measurementValue = NativeMeasurementCalculator.getMeasurementCircularArea(abs(width.toDouble()), abs(height.toDouble()), measurementScale)
    return MeasurementLabelValue(
        label = Formatter.format(
            measurementProperties,
            measurementValue.toFloat()
        ),
        value = measurementValue.toFloat()
    )
}

internal fun viewPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pageScale: Float,
    viewPoints : List<PointF>,
    viewPointsToPdfPointsTransformationMatrix : Matrix
): MeasurementLabelValue? {
    if (viewPoints.isEmpty()) return null
    val pdfPoints: MutableList<PointF> = mutableListOf()
    // Each view point is unscaled by pageScale and mapped through the matrix, keeping the list
    // order that the distance and perimeter results depend on.
    for(viewPoint in viewPoints) {
        pdfPoints.add(
            TransformationUtils.getUnscaledViewPointAsPdfPoint(
                viewPoint,
                viewPointsToPdfPointsTransformationMatrix,
                pageScale
            )
        )
    }
    return pdfPointsToMeasurementLabelValue(measurementProperties, pdfPoints)
}

/**
 * The five types mapped here are the same five listed in
 * MeasurementToolsConstants.measurementAnnotationTypes; any other type gives null.
 */
internal fun getMeasurementModeFromAnnotationType(annotationType: AnnotationType): MeasurementMode?{
    return when (annotationType) {
        AnnotationType.LINE -> MeasurementMode.DISTANCE
        AnnotationType.POLYLINE -> MeasurementMode.PERIMETER
        AnnotationType.POLYGON -> MeasurementMode.AREA
        AnnotationType.CIRCLE -> MeasurementMode.AREA
        AnnotationType.SQUARE -> MeasurementMode.AREA
        else -> null
    }
}

/**
 * True only for SQUARE and CIRCLE, the AREA types that are not polygons.
 */
internal fun isMeasurementValueBasedOnBoundingBox(annotationType: AnnotationType): Boolean {
    return annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE
}

/**
 * For AREA with unit cm, the result is a thin space, then cm, then a superscript two. The unit is
 * inserted through its string form.
 */
internal fun getUnitString(mode: MeasurementMode, unit: Scale.UnitTo?): String {
    val suffix = if (mode == MeasurementMode.AREA) "\u00B2" else ""
    return "\u2009$unit$suffix"
}

/**
 * This and the following three builders each return a new Scale with one field replaced and the
 * other three copied from sourceScale.
 */
fun createScaleWithNewValueFrom(valueFrom: Float, sourceScale: Scale): Scale {
    return Scale(
        valueFrom,
        sourceScale.unitFrom,
        sourceScale.valueTo,
        sourceScale.unitTo
    )
}

fun createScaleWithNewValueTo(valueTo: Float, sourceScale: Scale): Scale {
    return Scale(
        sourceScale.valueFrom,
        sourceScale.unitFrom,
        valueTo,
        sourceScale.unitTo
    )
}

fun createScaleWithNewUnitFrom(unitFrom: Scale.UnitFrom, sourceScale: Scale): Scale {
    return Scale(
        sourceScale.valueFrom,
        unitFrom,
        sourceScale.valueTo,
        sourceScale.unitTo
    )
}

fun createScaleWithNewUnitTo(unitTo: Scale.UnitTo, sourceScale: Scale): Scale {
    return Scale(
        sourceScale.valueFrom,
        sourceScale.unitFrom,
        sourceScale.valueTo,
        unitTo
    )
}
