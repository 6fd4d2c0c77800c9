package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController

/**
 * A sample text box. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class FreeTextAnnotationPreviewInspectorView(
    context: Context,
    controller: AnnotationCreationController
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas) {
        // The box background, then a sample text in the current text colour and size.
        paint.color = controller.fillColor
        paint.alpha = (android.graphics.Color.alpha(controller.fillColor) * controller.alpha).toInt()
        canvas.drawRect(rect, paint)
        paint.color = controller.color
        paint.alpha = (controller.alpha * 255).toInt()
        paint.textSize = ViewUtils.dpToPx(context, controller.textSize)
        paint.typeface = controller.font.defaultTypeface
        canvas.drawText(SAMPLE_TEXT, rect.left, rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
    }

    private companion object {
        const val SAMPLE_TEXT = "Aa Bb Cc"
    }
}
