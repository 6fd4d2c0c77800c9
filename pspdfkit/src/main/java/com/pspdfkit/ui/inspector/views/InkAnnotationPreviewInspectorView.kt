package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController

/**
 * A sample ink stroke. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class InkAnnotationPreviewInspectorView(
    context: Context,
    controller: AnnotationCreationController
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas) {
        // A wave across the preview, stroked like an ink annotation.
        path.reset()
        path.moveTo(rect.left, rect.centerY())
        path.cubicTo(rect.left + rect.width() / 3, rect.top, rect.left + rect.width() * 2 / 3, rect.bottom, rect.right, rect.centerY())
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = controller.color
        paint.alpha = (controller.alpha * 255).toInt()
        paint.strokeWidth = ViewUtils.dpToPx(context, controller.thickness)
        canvas.drawPath(path, paint)
    }
}
