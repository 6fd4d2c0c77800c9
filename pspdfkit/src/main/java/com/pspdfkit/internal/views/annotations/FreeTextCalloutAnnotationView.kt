/*
 * Shows a free-text callout annotation by pairing the inherited text editor with a
 * ShapeAnnotationView child that covers the whole view. Each annotation, refresh, bounding-box,
 * page-transform and recycle call is passed on to that child after the parent handles it.
 * Measuring and layout place the edit text inside the text insets. For rotations of 90 or 270
 * degrees, the edit text is measured with swapped sides and laid out in the rotated rectangle.
 */
package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF

import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.overlay.OverlayLayoutParams

import kotlin.math.ceil

@SuppressLint("ViewConstructor")
internal class FreeTextCalloutAnnotationView(
    context: Context,
    document: PdfDocument,
    configuration: PdfConfiguration,
    annotationConfigurationRegistry: AnnotationConfigurationRegistry
) : ScalableFreeTextAnnotationView(
    context,
    document,
    configuration,
    annotationConfigurationRegistry
) {

    private val rotatedEditTextRect = RectF()

    /**
     * Gets the same annotation in setAnnotation and is laid out over the full bounds of this view.
     */
    private val freeTextCalloutView: ShapeAnnotationView = ShapeAnnotationView(context, configuration, null)

    init {
        addView(freeTextCalloutView)
    }

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        super.setAnnotation(annotation)
        freeTextCalloutView.setAnnotation(annotation)
    }

    override fun refresh() {
        super.refresh()
        freeTextCalloutView.refresh()
    }

    override fun refreshBoundingBox() {
        super.refreshBoundingBox()
        freeTextCalloutView.refreshBoundingBox()
    }

    /**
     * The child's screen rect is copied from this view before updatePageRect, so both views use
     * the same screen area under the current transformation.
     */
    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, currentZoomScale: Float) {
        super.onPageViewUpdated(pdfToViewTransformation, currentZoomScale)
        val params = layoutParams as OverlayLayoutParams
        val reflineParams = freeTextCalloutView.layoutParams as OverlayLayoutParams

        // Copy the screen rect of this view to the refline.
        reflineParams.pageRect.getScreenRect().set(params.pageRect.getScreenRect())
        reflineParams.pageRect.updatePageRect(pdfToViewTransformation)
        freeTextCalloutView.onPageViewUpdated(pdfToViewTransformation, currentZoomScale)
    }

    override fun measureChildren() {
        // Measure the refline.
        freeTextCalloutView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
        // At 90 or 270 degrees the text is measured unrotated with width and height swapped, so a
        // 200x50 rect is measured as 50x200. ceil rounds fractional sizes up, so 49.2 becomes 50.
        var justifiedEditTextRectWidth = editTextRect.width()
        var justifiedEditTextRectHeight = editTextRect.height()
        when (annotation?.rotation) {
            90, 270 -> {
                justifiedEditTextRectWidth = editTextRect.height()
                justifiedEditTextRectHeight = editTextRect.width()
            }
        }
        val widthSpec =
            MeasureSpec.makeMeasureSpec(
                ceil(justifiedEditTextRectWidth).toInt(),
                MeasureSpec.EXACTLY
            )
        val heightSpec =
            MeasureSpec.makeMeasureSpec(
                ceil(justifiedEditTextRectHeight).toInt(),
                MeasureSpec.EXACTLY
            )

        editTextView.measure(widthSpec, heightSpec)
    }

    /**
     * Nothing is laid out while no annotation is bound.
     */
    override fun layoutChildren() {
        annotation?.let {
            when (val rotation = it.rotation) {
                90, 270 -> {
                    // Rotating the 200x50 rect (0,0,200,50) about its centre (100,25) gives
                    // (75,-75,125,125). That is 50x200, which matches the swapped measure specs.
                    rotatedEditTextRect.set(editTextRect)

                    val matrix = Matrix()
                    matrix.setRotate(rotation.toFloat(), editTextRect.centerX(), editTextRect.centerY())
                    matrix.mapRect(rotatedEditTextRect, editTextRect)
                }
                else -> {
                    rotatedEditTextRect.set(editTextRect)
                }
            }
            editTextView.layout(
                rotatedEditTextRect.left.toInt(),
                rotatedEditTextRect.top.toInt(),
                rotatedEditTextRect.right.toInt(),
                rotatedEditTextRect.bottom.toInt()
            )

            val left = 0
            val top = 0
            val right = left + width
            val bottom = top + height
            freeTextCalloutView.layout(left, top, right, bottom)
        }
    }

    /**
     * A zero inset keeps that side at 0. A nonzero inset is scaled to view units: left inset 10 at
     * scale 2 with width 100 gives left 20 and right 120. If the insets are null, editTextRect is
     * left unchanged.
     */
    override fun offsetEditTextRect(textRectWidth: Float, textRectHeight: Float) {
        annotation?.let {
            val insets = it.textInsets ?: return

            val arrowLeftInset = insets.left != 0f
            val arrowTopInset = insets.top != 0f

            val left = if (arrowLeftInset) insets.left * pdfToViewScale else 0f
            val top = if (arrowTopInset) insets.top * pdfToViewScale else 0f
            val right = left + textRectWidth
            val bottom = top + textRectHeight
            editTextRect.set(left, top, right, bottom)
        }
    }

    override fun recycle() {
        super.recycle()
        freeTextCalloutView.recycle()
    }
}
