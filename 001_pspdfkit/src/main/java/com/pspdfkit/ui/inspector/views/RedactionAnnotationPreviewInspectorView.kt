package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * A sample redaction: the area as it looks once redacted, with its overlay text, inside its outline. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class RedactionAnnotationPreviewInspectorView(
    context: Context,
    private val controller: AnnotationCreationController
) : View(context), PropertyInspectorView, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        controller.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onAnnotationCreationModeSettingsChange(annotationCreationController: AnnotationCreationController) {
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), ViewUtils.dpToPx(context, 96))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val margin = ViewUtils.dpToPx(context, 24).toFloat()
        rect.set(margin, margin, width - margin, height - margin)
        paint.reset()
        paint.isAntiAlias = true
        paint.alpha = 255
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

    override fun getView(): View = this
}
