package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import android.graphics.RectF

import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import kotlin.math.abs

/**
 * Markup mode handler that creates redaction annotations, either over the text under the selection
 * or, when no text is hit, as a single area rectangle.
 */
internal class RedactionModeHandler(
    val handler: AnnotationCreationSpecialModeHandler,
    val toolVariant: AnnotationToolVariant
) : MarkupAnnotationModeHandler(handler, toolVariant) {

    private val screenSelectionRect = RectF()
    private var isRedactingText = false

    override fun getPageModeHandlerType(): PageModeHandlerType = PageModeHandlerType.REDACTION_ANNOTATION

    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.REDACTION

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
        val annotation = RedactionAnnotation(pageIndex, emptyList()).apply {
            color = handler.color
            fillColor = handler.fillColor
            outlineColor = handler.outlineColor
            overlayText = handler.overlayText
            repeatOverlayText = handler.repeatOverlayText
        }
        return annotation
    }

    override fun onlyIncludeFullWords(): Boolean {
        // [true] if it only allows creating markup annotations including whole words (not just
        // a single letter from the word).
        return false
    }

    override fun mergeMarkupAnnotations(): Boolean {
        return false
    }

    override fun highlightTextRects(): Boolean {
        return isRedactingText
    }

    /**
     * Decides once per gesture whether this redaction covers text; the result switches both text
     * highlighting and how rects are applied later.
     */
    override fun onMarkingUpStarted(touchRect: RectF) {
        screenSelectionRect.set(touchRect)
        // Sorting makes left <= right and top <= bottom, so a drag in any direction gives a usable
        // rect before conversion to PDF space.
        screenSelectionRect.sort()

        // Convert selection rect to PDF.
        val pageToView: Matrix = pageLayout.getPdfToViewTransformation(null)
        val pdfSelectionRect = RectF()
        TransformationUtils.convertViewRectToPdfRect(screenSelectionRect, pdfSelectionRect, pageToView)

        val adjustedScreenRect = RectF(pdfSelectionRect)
        val pdfTextRects = document.getPageTextRects(pageIndex, adjustedScreenRect, true,
            onlyIncludeFullWords())
        // An empty result means the touch started outside any text, so the gesture is treated as
        // an area redaction.
        isRedactingText = !pdfTextRects.isEmpty()
    }

    override fun applyRectsToAnnotation(
        annotation: BaseRectsAnnotation,
        selectedTextRects: List<RectF>,
        selectedScreenRect: RectF
    ) {
        if (isRedactingText) {
            super.applyRectsToAnnotation(annotation, selectedTextRects, selectedScreenRect)
        } else {
            // Area mode: the screen rect becomes both the bounding box and the only rect,
            // converted with the same page-to-view matrix as the text lookup.
            val pageToView: Matrix = pageLayout.getPdfToViewTransformation(null)
            val pdfSelectionRect = RectF()
            TransformationUtils.convertViewRectToPdfRect(selectedScreenRect, pdfSelectionRect, pageToView)
            annotation.boundingBox = pdfSelectionRect
            annotation.setRects(listOf(pdfSelectionRect))
        }
    }

    override fun finishEditing() {
        // Remove annotation if it doesn't meet the minimum size requirement.
        val annotation = annotation
        // Only an annotation failing the size check is removed; the removal runs asynchronously
        // and its result is observed on the main thread without handling.
        if (annotation != null && !isValidAnnotation(annotation)) {
            // It shouldn't be added to the page, instead we'll remove it from the page again.
            document.getAnnotationProvider()
                .removeAnnotationFromPageAsync(annotation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            // Cleared before the superclass finishes so it no longer works on the discarded
            // annotation.
            this.annotation = null
        }
        super.finishEditing()
    }

    /**
     * @return Whether the provided annotation is valid or should be discarded since its too small.
     */
    private fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean {
        // Check if bounding rect is valid.
        if (abs(annotation.boundingBox.width()) > RedactionModeHandler.MINIMUM_SIZE_PT &&
            abs(annotation.boundingBox.height()) > RedactionModeHandler.MINIMUM_SIZE_PT) {
            // Both sides must exceed MINIMUM_SIZE_PT; abs() lets inverted boxes with negative
            // extents pass.
            return true
        }

        // For some redaction annotations we might have empty bounding rect, but quads. This will
        // happen if the user selects multiple quads and unselects all of them so the bounding rect
        // is empty.
        val rects = annotation.rects
        // An empty rect list has nothing large enough, so it is rejected before the per-rect size
        // loop below.
        if (rects.isEmpty()) {
            return false
        }
        // Text redactions follow the text's own rects, however small the text is.
        if (isRedactingText) {
            return true
        }

        // Check if any of the rects is large enough.
        for (rect in annotation.rects) {
            if (abs(rect.width()) > RedactionModeHandler.MINIMUM_SIZE_PT && abs(rect.height()) > RedactionModeHandler.MINIMUM_SIZE_PT) {
                return true
            }
        }

        // None of the quads are large enough to be considered.
        return false
    }

    companion object {

        /**
         * Minimum width and height in PDF points, compared strictly, so a 20 x 30 box fails the
         * bounding-box check.
         */
        const val MINIMUM_SIZE_PT = 20
    }
}
