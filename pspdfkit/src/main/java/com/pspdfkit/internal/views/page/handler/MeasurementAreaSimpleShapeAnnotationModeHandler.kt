/*
 * Creates rectangle or ellipse shapes for area measurement, choosing between them by the type
 * given at construction. Each new shape copies the creation handler's current style, gets AREA
 * measurement properties from the handler's scale and precision, and is wrapped as a
 * SimpleAnnotationShape. The same type also selects the page handler type, the annotation tool and
 * whether the magnifier may appear.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Special mode handler for measuring annotations.
 */
internal class MeasurementAreaSimpleShapeAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    val type: SimpleShape.Type,
) : VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape>(handler, toolVariant) {

    override fun createNewDrawnShape(): SimpleAnnotationShape {
        val shape = SimpleShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            type,
        )

        // The configuration is read again for each new shape, so a scale or precision change
        // applies from the next drawn shape on.
        val configuration = handler.measurementValueConfiguration
        shape.measurementProperties = MeasurementProperties(
            configuration.scale,
            configuration.precision,
            MeasurementMode.AREA,
            handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
        )

        return SimpleAnnotationShape(shape)
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        // Only CIRCLE maps to circle annotations, and any other type falls through to squares; for
        // example, a non-circle type gives SQUARE_ANNOTATIONS.
        return if (type == SimpleShape.Type.CIRCLE) PageModeHandlerType.CIRCLE_ANNOTATIONS else PageModeHandlerType.SQUARE_ANNOTATIONS
    }

    override fun getAnnotationTool(): AnnotationTool {
        // This uses the same CIRCLE test as the handler type, so a circle pairs with the ellipse
        // tool and every other type pairs with the rectangle tool.
        return if (type == SimpleShape.Type.CIRCLE) AnnotationTool.MEASUREMENT_AREA_ELLIPSE else AnnotationTool.MEASUREMENT_AREA_RECT
    }

    override fun shouldShowMagnifier(): Boolean {
        // For circles the magnifier is never shown, while other types defer to the base handler's
        // decision.
        return if (type == SimpleShape.Type.CIRCLE) false else super.shouldShowMagnifier()
    }
}
