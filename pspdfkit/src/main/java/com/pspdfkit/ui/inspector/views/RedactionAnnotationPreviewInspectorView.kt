package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController

/**
 * A sample redaction: the area as it looks once redacted, with its overlay text, inside its outline. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class RedactionAnnotationPreviewInspectorView(
    context: Context,
    controller: AnnotationCreationController
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas) {
        // Filled as the redacted area will be, outlined as the marked area is before applying.
        paint.style = Paint.Style.FILL
        paint.color = controller.fillColor
        canvas.drawRect(rect, paint)
        paint.color = controller.color
        paint.textSize = ViewUtils.dpToPx(context, 14f)
        canvas.drawText(controller.overlayText, rect.left + paint.textSize / 2, rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ViewUtils.dpToPx(context, 2f)
        paint.color = controller.outlineColor
        canvas.drawRect(rect, paint)
    }
}
