package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * The eraser tip: a circle as wide as the eraser, next to the largest size offered by [thicknessConfiguration]. It is drawn with the current creation settings of the controller and redrawn whenever they
 * change.
 */
@SuppressLint("ViewConstructor")
class EraserPreviewInspectorView(
    context: Context,
    private val controller: AnnotationCreationController,
    private val thicknessConfiguration: AnnotationThicknessConfiguration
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

    override fun getView(): View = this
}
