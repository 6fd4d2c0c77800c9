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
 * A sample ink stroke. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class InkAnnotationPreviewInspectorView(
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

    override fun getView(): View = this
}
