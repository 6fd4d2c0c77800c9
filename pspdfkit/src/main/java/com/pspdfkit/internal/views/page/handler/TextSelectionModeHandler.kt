/*
 * Shows and edits a text selection on one page. onEnterMode takes the page view and its
 * PDF-to-view matrix, registers with the shared selection handler and pushes the first selection
 * through setTextSelection. setTextSelection only takes a selection that the shared handler
 * accepts. onDraw maps each selected block to view pixels and draws a circle at the start and at
 * the end of the selection. onTouchEvent starts a drag when a press lands near one of those
 * circles and moves that end on each move event; onExitMode and onRecycleMode unregister and clear
 * the selection.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.view.ViewCompat
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextSelection
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Text selection on one page: draws the selected text and its two handles, and changes the
 * selection while a handle is dragged.
 */
internal class TextSelectionModeHandler(
    private var textSelection: TextSelection,
    private val handler: TextSelectionSpecialModeHandler,
) : PageModeHandler {

    /** Which selection handle, if any, is being dragged. */
    enum class HandleDragStatus {
        NO_DRAG,
        DRAGGING_LEFT,
        DRAGGING_RIGHT
    }

    fun interface OnDragStatusChangeListener {
        fun onDragStatusChanged(handleDragStatus: HandleDragStatus)
    }

    private var specialModeView: SpecialModeView? = null
    private var pageLayout: PageLayout? = null
    private val pdfToViewMatrix = Matrix()
    private var dragStatus = HandleDragStatus.NO_DRAG
    /**
     * The radius is in pixels and is set from HANDLE_RADIUS_DP when the mode is entered. Touch
     * hits use twice this radius.
     */
    private var handleRadius = 0f

    private val selectionPaint = Paint().apply { color = SELECTION_COLOR }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = HANDLE_COLOR }
    /**
     * toView reuses this rect so that drawing doesn't allocate, and each call overwrites it.
     */
    private val tempRect = RectF()

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        pageLayout = specialModeView.parentView
        pageLayout?.getPdfToViewTransformation(pdfToViewMatrix)
        handleRadius = ViewUtils.dpToPx(specialModeView.context, HANDLE_RADIUS_DP).toFloat()
        handler.activeModeHandler = this
        handler.onEnterTextSelectionMode()
        setTextSelection(textSelection)
    }

    /** Shows [textSelection] unless a listener refuses the change. */
    fun setTextSelection(textSelection: TextSelection) {
        // The shared handler can refuse the selection. In that case the old selection stays and
        // nothing is redrawn.
        if (handler.setTextSelection(textSelection)) {
            this.textSelection = textSelection
            updateView()
        }
    }

    override fun onPageViewUpdated(drawableToViewTransformation: Matrix) {
        pdfToViewMatrix.set(drawableToViewTransformation)
    }

    override fun onDraw(canvas: Canvas) {
        for (rect in textSelection.textBlocks) {
            canvas.drawRect(toView(rect), selectionPaint)
        }
        startHandle()?.let { canvas.drawCircle(it.x, it.y, handleRadius, handlePaint) }
        endHandle()?.let { canvas.drawCircle(it.x, it.y, handleRadius, handlePaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStatus = when {
                    // The start handle is tested first, so when both handles are within reach, the
                    // drag moves the start.
                    isNear(startHandle(), event) -> HandleDragStatus.DRAGGING_LEFT
                    isNear(endHandle(), event) -> HandleDragStatus.DRAGGING_RIGHT
                    else -> HandleDragStatus.NO_DRAG
                }
                // Presses away from the handles are not consumed.
                if (dragStatus == HandleDragStatus.NO_DRAG) return false
                handler.onDragStatusChanged(dragStatus)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragStatus == HandleDragStatus.NO_DRAG) return false
                dragHandleTo(event.x, event.y)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel both end a drag, and listeners hear NO_DRAG only if a drag was
                // running.
                if (dragStatus == HandleDragStatus.NO_DRAG) return false
                dragStatus = HandleDragStatus.NO_DRAG
                handler.onDragStatusChanged(dragStatus)
                return true
            }
        }
        return false
    }

    /** Moves the dragged end of the selection to the character at the view point; the other end stays. */
    private fun dragHandleTo(x: Float, y: Float) {
        val inverse = Matrix()
        // A matrix that can't be inverted gives no way to map the touch to the page, so the move
        // is ignored.
        if (!pdfToViewMatrix.invert(inverse)) return
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        val charIndex = handler.getCharIndexAt(textSelection.pageIndex, PointF(point[0], point[1]))
        // A negative index means there is no character at the point, so the selection stays as it
        // is.
        if (charIndex < 0) return
        val range = textSelection.textRange
        // The end position is one past the last character, and both cases keep at least one
        // character. For example, with range 10..15, dragging the start to 20 gives min(20, 14) =
        // 14, so 14..15. Dragging the end to 3 gives max(4, 11) = 11, so 10..11.
        val (start, end) = if (dragStatus == HandleDragStatus.DRAGGING_LEFT) {
            min(charIndex, range.endPosition - 1) to range.endPosition
        } else {
            range.startPosition to max(charIndex + 1, range.startPosition + 1)
        }
        // When the range is unchanged there is no new selection, so moves within the same
        // character cause no callback and no redraw.
        if (start == range.startPosition && end == range.endPosition) return
        setTextSelection(handler.createTextSelection(textSelection.pageIndex, Range(start, end - start)))
    }

    /**
     * With an 8 dp radius, presses up to 16 dp from a handle's center count as hits.
     */
    private fun isNear(handle: PointF?, event: MotionEvent) =
        handle != null && hypot(handle.x - event.x, handle.y - event.y) <= handleRadius * 2

    /**
     * The result is tempRect itself and stays valid only until the next call, so a caller that
     * keeps it must copy it.
     */
    private fun toView(pageRect: RectF): RectF {
        tempRect.set(pageRect)
        pdfToViewMatrix.mapRect(tempRect)
        return tempRect
    }

    /**
     * The start handle sits at the bottom left of the first block and the end handle at the bottom
     * right of the last block. Both are null when the selection has no blocks.
     */
    private fun startHandle(): PointF? = textSelection.textBlocks.firstOrNull()?.let { toView(it) }?.let { PointF(it.left, it.bottom) }

    private fun endHandle(): PointF? = textSelection.textBlocks.lastOrNull()?.let { toView(it) }?.let { PointF(it.right, it.bottom) }

    /** The PDF point [offset] pixels above the top left of the selection. */
    fun getPointAboveSelection(offset: Float): PointF? {
        val first = textSelection.textBlocks.firstOrNull() ?: return null
        // The rect is copied because the toView calls in the loop overwrite tempRect.
        val bounds = RectF(toView(first))
        textSelection.textBlocks.forEach { bounds.union(toView(it)) }
        val point = PointF(bounds.left, bounds.top - offset)
        TransformationUtils.convertViewPointToPdfPoint(point, pdfToViewMatrix)
        return point
    }

    private fun updateView() {
        specialModeView?.let { ViewCompat.postInvalidateOnAnimation(it) }
    }

    override fun onChangeMode(): Boolean = false

    override fun onExitMode(): Boolean {
        // The active handler is cleared only if it is still this one, so a handler on another page
        // that became active stays in place.
        if (handler.activeModeHandler == this) handler.activeModeHandler = null
        handler.setTextSelection(null)
        handler.onExitTextSelectionMode()
        specialModeView = null
        return true
    }

    override fun onRecycleMode(): Boolean = onExitMode()

    override fun getPageModeHandlerType(): PageModeHandlerType = PageModeHandlerType.TEXT_SELECTION

    private companion object {
        const val SELECTION_COLOR = 0x552196F3
        /**
         * This literal is larger than Int.MAX_VALUE and so is a Long in Kotlin, and toInt keeps
         * its 32 bits as the ARGB colour.
         */
        const val HANDLE_COLOR = 0xFF2196F3.toInt()
        const val HANDLE_RADIUS_DP = 8
    }
}
