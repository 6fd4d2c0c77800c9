/*
 * Draws the preview shape for the annotation type into the base class's rect, using the shared
 * path and paint. The colours, alpha, thickness and border style come from the controller's
 * current settings. The path is rebuilt on every draw, then filled for closed shapes and stroked
 * for all of them; filling before stroking keeps the outline on top of the fill.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController

/**
 * A sample shape of [annotationType] (line, polyline, square, circle or polygon). It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class ShapeAnnotationPreviewInspectorView(
    context: Context,
    private val annotationType: AnnotationType,
    controller: AnnotationCreationController
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas) {
        // The shape outline for the type, filled with the fill colour where the shape is closed.
        path.reset()
        // Line and polyline run from bottom left to top right, and the polyline zigzags through
        // thirds of the width. The polygon is five-sided and starts at the top centre. Types not
        // listed here, such as square, fall back to the whole rect.
        when (annotationType) {
            AnnotationType.LINE -> {
                path.moveTo(rect.left, rect.bottom)
                path.lineTo(rect.right, rect.top)
            }
            AnnotationType.POLYLINE -> {
                path.moveTo(rect.left, rect.bottom)
                path.lineTo(rect.left + rect.width() / 3, rect.top)
                path.lineTo(rect.left + rect.width() * 2 / 3, rect.bottom)
                path.lineTo(rect.right, rect.top)
            }
            AnnotationType.CIRCLE -> path.addOval(rect, Path.Direction.CW)
            AnnotationType.POLYGON -> {
                path.moveTo(rect.centerX(), rect.top)
                path.lineTo(rect.right, rect.centerY())
                path.lineTo(rect.left + rect.width() * 3 / 4, rect.bottom)
                path.lineTo(rect.left + rect.width() / 4, rect.bottom)
                path.lineTo(rect.left, rect.centerY())
                path.close()
            }
            else -> path.addRect(rect, Path.Direction.CW)
        }
        // Example: a controller alpha of 0.5 gives 127.5, which toInt truncates to 127.
        val alpha = (controller.alpha * 255).toInt()
        // Open shapes are only stroked, never filled.
        if (annotationType != AnnotationType.LINE && annotationType != AnnotationType.POLYLINE) {
            paint.style = Paint.Style.FILL
            paint.color = controller.fillColor
            // The fill colour's own alpha is scaled by the controller alpha: an alpha of 255 with
            // 0.5 gives 127.
            paint.alpha = (android.graphics.Color.alpha(controller.fillColor) * controller.alpha).toInt()
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.STROKE
        paint.color = controller.color
        paint.alpha = alpha
        paint.strokeWidth = ViewUtils.dpToPx(context, controller.thickness)
        // Dash lengths are taken as dp and multiplied by the thickness. DashPathEffect needs an
        // even number of intervals, so an odd-length pattern is repeated once: [3, 1, 2] becomes
        // [3, 1, 2, 3, 1, 2], each entry converted to pixels and multiplied by the thickness.
        controller.borderStylePreset.dashArray?.takeIf { it.isNotEmpty() }?.let { dashes ->
            val intervals = FloatArray(if (dashes.size % 2 == 1) dashes.size * 2 else dashes.size) { i ->
                ViewUtils.dpToPx(context, dashes[i % dashes.size].toFloat()) * controller.thickness
            }
            paint.pathEffect = android.graphics.DashPathEffect(intervals, 0f)
        }
        canvas.drawPath(path, paint)
    }
}
