package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController

/**
 * The eraser tip: a circle as wide as the eraser, next to the largest size offered by [thicknessConfiguration]. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class EraserPreviewInspectorView(
    context: Context,
    controller: AnnotationCreationController,
    private val thicknessConfiguration: AnnotationThicknessConfiguration
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas) {
        // The largest eraser as a faint circle, the current one as a solid outline inside it.
        val maxRadius = rect.height() / 2
        val scale = maxRadius / (thicknessConfiguration.maxThickness / 2).coerceAtLeast(1f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ViewUtils.dpToPx(context, 1f)
        paint.color = android.graphics.Color.GRAY
        paint.alpha = 64
        canvas.drawCircle(rect.centerX(), rect.centerY(), maxRadius, paint)
        paint.alpha = 255
        canvas.drawCircle(rect.centerX(), rect.centerY(), (controller.thickness / 2 * scale).coerceAtMost(maxRadius), paint)
    }
}
