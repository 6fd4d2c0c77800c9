/*
 * Base for views that draw a sample of the annotation being created. While attached, it listens to
 * the annotation manager for changes to the creation settings and redraws on each one. Each draw
 * recomputes the drawing area and resets the shared paint before handing off to the subclass's
 * drawPreview, which reads the controller's settings.
 */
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
 * A sample of what the annotation tool creates. It is drawn with the current creation settings of the controller
 * into [rect], inside a margin, and redrawn whenever they change.
 */
@SuppressLint("ViewConstructor")
abstract class AnnotationPreviewInspectorView(
    context: Context,
    protected val controller: AnnotationCreationController
) : View(context), PropertyInspectorView, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val path = Path()
    protected val rect = RectF()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening is tied to attachment and is undone on detach, so a view removed from the
        // window stops receiving settings changes.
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
        // Width follows the parent's measure spec, while the height is always 96 dp whatever the
        // parent offers.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), ViewUtils.dpToPx(context, 96))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val margin = ViewUtils.dpToPx(context, 24).toFloat()
        // With the fixed 96 dp height and a 24 dp margin on each side, the sample area is 48 dp
        // tall and the view width minus 48 dp wide.
        rect.set(margin, margin, width - margin, height - margin)
        // Subclasses change style, stroke, colour and typeface; resetting here stops one draw's
        // settings leaking into the next.
        paint.reset()
        paint.isAntiAlias = true
        paint.alpha = 255
        drawPreview(canvas)
    }

    /** Draws the sample into [rect] with [paint], which starts out reset. */
    protected abstract fun drawPreview(canvas: Canvas)

    override fun getView(): View = this
}
