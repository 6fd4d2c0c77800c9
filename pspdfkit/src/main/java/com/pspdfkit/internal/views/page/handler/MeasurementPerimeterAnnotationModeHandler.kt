/*
 * Sets up polyline drawing for perimeter measurement. Each new shape is a polyline with the
 * creation handler's style and line ends, carries PERIMETER measurement properties from the
 * handler's scale and precision, and is wrapped as a PolylineAnnotationShape. A double tap ends
 * the drawing, and the handler reports the polyline handler type and the perimeter tool.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Special mode handler for measurement perimeter annotations.
 */
internal class MeasurementPerimeterAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolylineAnnotationShape>(handler, toolVariant) {

    override fun getNewShapeInstance(): PolylineAnnotationShape {
        return PolylineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds,
        ).apply {
            // As with the other measurement handlers, the configuration is read for each new
            // shape, and the secondary unit is null when the fragment has no document.
            val configuration = handler.measurementValueConfiguration
            measurementProperties = MeasurementProperties(
                configuration.scale,
                configuration.precision,
                MeasurementMode.PERIMETER,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
            )
        }.let {
            PolylineAnnotationShape(it)
        }
    }

    /**
     * Every double tap finishes the current shape and is reported as consumed. The tap coordinates
     * are ignored, so this method adds no point at the tapped position.
     */
    override fun onDoubleTap(x: Float, y: Float): Boolean {
        finishShapeDrawing()
        return true
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        return PageModeHandlerType.POLYLINE_ANNOTATIONS
    }

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.MEASUREMENT_PERIMETER
    }
}
