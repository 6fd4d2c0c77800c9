/*
 * Supplies the eraser tool's drawing objects from an annotation-creation handler: a shape
 * annotation view built from the handler's context and configuration, and a paint for the eraser
 * circle. Each call creates a new object, so callers own and may change what they receive.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.Paint
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.ui.inspector.EraserThemeConfiguration
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView

internal object EraserToolsProvider {
    /**
     * Returns a new [ShapeAnnotationView] for extracted annotations, using the [handler]'s context and configuration.
     */
    @JvmStatic
    fun getExtractedAnnotationsView(handler: AnnotationCreationSpecialModeHandler) =
        ShapeAnnotationView(handler.context, handler.configuration, null)

    @JvmStatic
    fun getEraserCirclePaint(handler: AnnotationCreationSpecialModeHandler) = Paint().apply {
        // FILL draws a solid disc, even though its color is the theme's eraser outline color.
        style = Paint.Style.FILL
        color = EraserThemeConfiguration(handler.context).eraserOutlineColor
        isAntiAlias = true
        isDither = true
        // Applies the grayscale and invert flags from the handler's configuration to the circle.
        colorFilter = DrawingUtils.getColorFilter(handler.configuration.isToGrayscale, handler.configuration.isInvertColors)
    }
}
