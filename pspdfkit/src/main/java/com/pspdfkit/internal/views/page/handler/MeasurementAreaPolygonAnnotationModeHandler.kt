/*
 * Sets up polygon drawing for area measurement. Each new shape is a polygon that copies the
 * creation handler's current color, fill, thickness, alpha and border preset. It also carries AREA
 * measurement properties built from the handler's scale and precision, and is wrapped as a
 * PolygonAnnotationShape. The overrides supply that shape, report the polygon handler type and the
 * area polygon tool, and change when the measurement text shows after the magnifier is dismissed.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.Shape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Special mode handler for measurement area polygon annotations.
 */
internal class MeasurementAreaPolygonAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolygonAnnotationShape>(handler, toolVariant) {

    override fun getNewShapeInstance(): PolygonAnnotationShape {
        // The style is read from the handler each time a shape is made, so a change to the
        // handler's settings affects only shapes created afterwards.
        return PolygonShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
        ).apply {
            val configuration = handler.measurementValueConfiguration
            // The secondary unit comes from the fragment's document through safe calls, so with no
            // document loaded it is passed as null.
            measurementProperties = MeasurementProperties(
                configuration.scale,
                configuration.precision,
                MeasurementMode.AREA,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
            )
        }.let {
            // The plain polygon is wrapped here so that the shape returned has the
            // annotation-shape type the base handler is declared with.
            PolygonAnnotationShape(it)
        }
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        return PageModeHandlerType.POLYGON_ANNOTATIONS
    }

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.MEASUREMENT_AREA_POLYGON
    }

    /**
     * The base dismissal runs first, then the text flag is set; when no shape is being drawn, the
     * safe call skips the update.
     */
    override fun dismissMagnifierForMeasurementAnnotations() {
        super.dismissMagnifierForMeasurementAnnotations()
        // The measurement text is only shown when the shape is not in progress of being drawn.
        currentlyDrawnShape?.showMeasurementText(currentlyDrawnShape?.drawingProgress != Shape.DrawingProgress.IN_PROGRESS)
    }
}
