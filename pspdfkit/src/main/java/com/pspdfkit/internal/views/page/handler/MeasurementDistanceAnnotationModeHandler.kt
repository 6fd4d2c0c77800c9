/*
 * Creates line shapes for distance measurement, or for scale calibration when it is built with the
 * calibration tool. Each new line takes its style and line ends from the creation handler and gets
 * DISTANCE measurement properties. The calibration path instead uses the theme's primary color,
 * the default measurement configuration and a subclass that creates calibration line annotations.
 * The tool given to the constructor is returned as the annotation tool and, through isCalibration,
 * decides the shape path, immediate selection and out-of-bounds dragging.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.util.TypedValue
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Special mode handler for measurement distance annotations.
 */
internal class MeasurementDistanceAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    private val annotationTool: AnnotationTool,
) : BaseShapeAnnotationModeHandler<LineAnnotationShape>(handler, toolVariant) {
    /**
     * Only annotation creation is overridden, so the finished line becomes a calibration
     * LineAnnotation built from the page index and both endpoints, while everything else is
     * inherited from LineAnnotationShape.
     */
    class CalibrationLineAnnotationShape(shape: LineShape) : LineAnnotationShape(shape) {
        override fun createLineAnnotation(pageIndex: Int, start: PointF, end: PointF): LineAnnotation {
            return LineAnnotation.createCalibrationLineAnnotation(pageIndex, start, end)
        }
    }

    /**
     * When this is set to true, the calibration line annotation shape is used that creates a
     * calibration [LineAnnotation]. Also [shouldSelectCreatedAnnotationImmediately]
     * and [allowOutOfPageBoundsDragOperation] return true for this.
     */
    private val isCalibration: Boolean = annotationTool == AnnotationTool.MEASUREMENT_SCALE_CALIBRATION

    override fun createNewDrawnShape(): LineAnnotationShape {
        val shape = LineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds,
        )

        if (isCalibration) {
            val typedValue = TypedValue()
            // The true flag resolves attribute references, so typedValue.data holds the final
            // primary color. That color then replaces the handler color passed to the constructor.
            handler.context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            shape.color = typedValue.data

            // The calibration annotation uses the default measurement configuration.
            val configuration = MeasurementValueConfiguration.defaultConfiguration()
            // The handler's configuration is not read on this path, so the scale currently chosen
            // by the user does not affect the calibration line's measurement.
            shape.measurementProperties = MeasurementProperties(
                configuration.scale,
                configuration.precision,
                MeasurementMode.DISTANCE,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
            )

            return CalibrationLineAnnotationShape(shape)
        } else {
            // Regular distance lines use the handler's current scale and precision, as the area
            // and perimeter handlers do.
            val configuration = handler.measurementValueConfiguration
            shape.measurementProperties = MeasurementProperties(
                configuration.scale,
                configuration.precision,
                MeasurementMode.DISTANCE,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
            )
            return LineAnnotationShape(shape)
        }
    }

    override fun drawExtendedGuideLines(startPoint: PointF?, endPoint: PointF?) {
        // Guides are drawn only once both endpoints exist, and if either is null nothing is drawn.
        if (startPoint != null && endPoint != null) {
            angularGuides.drawGuides(startPoint, endPoint)
        }
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        return PageModeHandlerType.LINE_ANNOTATIONS
    }

    override fun getAnnotationTool(): AnnotationTool {
        return annotationTool
    }

    /**
     * This is true only for calibration, so a finished calibration line is selected right away
     * while a regular distance line is not.
     */
    override fun shouldSelectCreatedAnnotationImmediately(): Boolean {
        return isCalibration
    }

    /**
     * Only the calibration line may be dragged past the page bounds, and regular distance lines
     * keep the base restriction.
     */
    override fun allowOutOfPageBoundsDragOperation(): Boolean {
        return isCalibration
    }
}
