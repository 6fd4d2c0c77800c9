/*
 * Lets the user edit the text of one PDF page in place. On entering the mode it has the content
 * editing handler detect the page's text blocks and load their content on a background dispatcher,
 * then collects the results on the main thread into textBlocks. onDraw frames every block, paints
 * white over the original area of changed blocks, and draws the locally rendered text of changed
 * blocks that are not being edited. A tap inside the touch slop on a block replaces any open
 * editor with a ContentEditingEditText overlay at that block's page rect. Edits come back through
 * the listener callbacks, which mark the block modified, move the overlay and render the changed
 * blocks again. Every coroutine runs in one scope, and onExitMode cancels that scope.
 */
package com.pspdfkit.internal.views.page.handler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.undo.contentediting.getUndoData
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content editing on one page: loads the text blocks of the page, frames them, starts editing the
 * one tapped in a [ContentEditingEditText] over it, and draws the changed ones over the page.
 */
internal class ContentEditingModeHandler(
    val handler: ContentEditingSpecialModeHandler,
    private val context: Context,
    val pageIndex: Int,
) : PageModeHandler, ContentEditingEditText.ContentEditingListener {

    /** A text block rendered under the transformation whose values hash to [matrixHash]. */
    class TextRendering(val result: RenderTextBlockResult, val matrixHash: Long)

    /** The text blocks of the page by id; changed blocks replace the ones read from the page. */
    var textBlocks: Map<UUID, TextBlock> = emptyMap()
        set(value) {
            /**
             * The setter records a block's rect only the first time its id is seen, because
             * getOrPut never replaces an existing entry. Later assignments that hold moved or
             * resized blocks therefore leave the first-seen position in place. The rect is copied
             * so that later changes to the block's own RectF do not shift it.
             */
            field = value
            value.values.forEach { originalPageRects.getOrPut(it.id) { RectF(it.getPageRect().pageRect) } }
        }

    /**
     * This is read through to the handler on every access and is never cached, so each check sees
     * the handler's current set of changed blocks.
     */
    val modifiedTextBlocks: Map<UUID, TextBlock>
        get() = handler.getModifiedTextBlocks(pageIndex)

    /**
     * Renderings are keyed by block id. Each is stamped with the hash of the matrix it was made
     * under, and onPageViewUpdated compares that stamp with the current hash.
     */
    val renderedTextBlocks = HashMap<UUID, TextRendering>()

    /** Where each text block was on the page before it was changed: painted over once it changes. */
    private val originalPageRects = HashMap<UUID, RectF>()

    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others. Main
     * dispatching lets every collector touch view state directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Only the latest rendering pass is kept, and renderModifiedTextBlocks cancels it before
     * starting a new one.
     */
    private var renderingJob: Job? = null
    private var isRenderingText = false

    private var specialModeView: SpecialModeView? = null
    private var pageLayout: PageLayout? = null
    private val pdfToViewMatrix = Matrix()
    private var editText: ContentEditingEditText? = null
    /**
     * The page size is fetched from the handler on first use and then reused for parsing,
     * rendering and the y flip in drawText.
     */
    private val pageSize: Size by lazy { handler.getPageSize(pageIndex) }

    private var touchedTextBlock: TextBlock? = null
    private val touchDown = PointF()
    /**
     * This is a distance in pixels. An ACTION_UP that lies less than this distance from the down
     * point on both axes counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = FRAME_COLOR
        strokeWidth = 2f
    }
    /**
     * Opaque white hides the page's original text wherever a block changed.
     */
    private val coverPaint = Paint().apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This scratch rect is shared by findTextBlockAt and drawPageRect to avoid allocating on each
     * touch and draw. Both run on the main thread.
     */
    private val tempRect = RectF()

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        pageLayout = specialModeView.parentView
        // The initial transformation is copied here, and onPageViewUpdated keeps it current
        // afterwards.
        pageLayout?.getPdfToViewTransformation(pdfToViewMatrix)
        handler.onPageModeHandlerEntered(this)
        // The handler is told about this page before loading starts, so the results are collected
        // into a handler that is already registered.
        updateTextBlockEssentials()
    }

    /** Detects the text blocks of the page off the main thread, then loads their content. */
    private fun updateTextBlockEssentials() {
        scope.launch {
            flow<ContentEditingResult<List<TextBlockEssentials>>> {
                // Because of flowOn, this runs on Dispatchers.Default, while the collect below
                // runs on Main. A thrown error is only logged, and textBlocks stays as it was.
                emit(handler.detectTextParagraphsEssentials(pageIndex))
            }
                .flowOn(Dispatchers.Default)
                .catch { throwable -> PdfLog.e(LOG_TAG, throwable, "updateTextBlockEssentials($pageIndex)") }
                .collect { result -> onTextBlockEssentialsQueried(result.convertedJSONResult, result.nativeResult) }
        }
    }

    /**
     * Loads the content of the detected text blocks; blocks changed before keep their changed state.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onTextBlockEssentialsQueried(essentials: List<TextBlockEssentials>, nativeResult: NativeContentEditingResult) {
        // Like detection, the fetch and parse run on Default and the results are applied on Main.
        // On failure nothing is collected.
        scope.launch {
            flow {
                val textBlocksResult = handler.getTextBlocks(pageIndex, essentials.map { it.id })
                val parsed = GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(textBlocksResult)
                // If ids are duplicated, associateBy keeps the last block for each id.
                emit(parsed.associateBy { it.id })
            }
                .flowOn(Dispatchers.Default)
                .catch { exception -> PdfLog.e(LOG_TAG, exception, "parseTextBlockDetails($pageIndex)") }
                .collect { textBlocksMap ->
                    textBlocks = textBlocksMap + modifiedTextBlocks
                    // In the merge just above, modifiedTextBlocks is on the right of the plus, so
                    // its entries win over the freshly read ones. Those changed blocks are then
                    // rendered so their text can be drawn.
                    renderModifiedTextBlocks()
                    updateView()
                }
        }
    }

    override fun onPageViewUpdated(drawableToViewTransformation: Matrix) {
        // The page lays out again after the edit text does, so an unchanged transformation is not passed on.
        if (pdfToViewMatrix == drawableToViewTransformation) return
        pdfToViewMatrix.set(drawableToViewTransformation)
        // The editor gets the new transformation even when no rendering is needed. Without a
        // layout, the zoom scale falls back to 1.
        editText?.onPageViewUpdated(drawableToViewTransformation, pageLayout?.zoomScale ?: 1f)
        val matrixHash = matrixHash(pdfToViewMatrix)
        // A new pass runs only if some changed block has no rendering or was rendered under
        // another matrix. For example, zooming changes MSCALE_X, which changes the hash and
        // triggers a rerender.
        if (modifiedTextBlocks.keys.any { renderedTextBlocks[it]?.matrixHash != matrixHash }) {
            renderModifiedTextBlocks()
        }
    }

    /** Renders the changed text blocks, one after the other, under the current transformation. */
    private fun renderModifiedTextBlocks() {
        // Cancelling first keeps an older pass from storing results after this one starts.
        renderingJob?.cancel()
        // The matrix is copied so that transformation updates during the pass do not change the
        // matrix this pass renders with or the hash it stamps.
        val matrix = Matrix(pdfToViewMatrix)
        val currentMatrixHash = matrixHash(matrix)
        val blocks = modifiedTextBlocks.values.toList()
        var renderedCount = 0
        // The flag is cleared only when the pass finishes without an error or a cancellation.
        enableTextRendering(true)
        renderingJob = scope.launch {
            blocks.asFlow()
                .map { textBlock -> renderTextBlock(textBlock, matrix, pageSize) }
                .onCompletion { throwable ->
                    when (throwable) {
                        null -> {
                            PdfLog.d(LOG_TAG, "Completed textblock rendering page $pageIndex (rendered $renderedCount/${blocks.size})")
                            enableTextRendering(false)
                        }
                        is CancellationException ->
                            PdfLog.d(LOG_TAG, "Completed textblock rendering page $pageIndex by cancellation (rendered $renderedCount/${blocks.size})")
                        else -> Unit
                    }
                }
                .catch { throwable -> PdfLog.e(LOG_TAG, "Error on textblock rendering page $pageIndex: $throwable") }
                .collect { result ->
                    renderedCount += 1
                    // Each result is stored under the id the result reports, stamped with this
                    // pass's hash, and the view is redrawn block by block as results arrive.
                    renderedTextBlocks[result.convertedJSONResult.id] = TextRendering(result.convertedJSONResult, currentMatrixHash)
                    updateView()
                }
        }
    }

    /**
     * The flow's map calls this for one block at a time, so blocks render one after another on
     * Default rather than in parallel.
     */
    suspend fun renderTextBlock(textBlock: TextBlock, matrix: Matrix, pageSize: Size): ContentEditingResult<RenderTextBlockResult> =
        withContext(Dispatchers.Default) {
            handler.renderTextBlock(pageIndex, textBlock, matrix, pageSize, false)
        }

    /** Whether a rendering pass of the changed text blocks is running. */
    fun enableTextRendering(enable: Boolean) {
        isRenderingText = enable
    }

    fun updateView() {
        // This schedules a redraw for the next frame. Before onEnterMode and after onExitMode it
        // does nothing.
        specialModeView?.let { ViewCompat.postInvalidateOnAnimation(it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The gesture is claimed only when it starts on a block. Touching empty space closes
            // any open editor and leaves the event unconsumed.
            MotionEvent.ACTION_DOWN -> {
                touchDown.set(event.x, event.y)
                touchedTextBlock = findTextBlockAt(event.x, event.y)
                if (touchedTextBlock == null) stopEditing()
                return touchedTextBlock != null
            }
            MotionEvent.ACTION_UP -> {
                // An ACTION_UP without a down on a block is not consumed.
                val textBlock = touchedTextBlock ?: return false
                touchedTextBlock = null
                // A tap means the finger moved less than the slop on both axes. With a slop of 24,
                // a move of (10, 30) fails on y, so editing does not start, but the event is still
                // consumed.
                if (abs(event.x - touchDown.x) < touchSlop && abs(event.y - touchDown.y) < touchSlop) {
                    startEditing(textBlock)
                }
                return true
            }
            // Cancel drops the touched block, so the return below reports false.
            MotionEvent.ACTION_CANCEL -> touchedTextBlock = null
        }
        // For moves and other actions, the gesture stays claimed while a block is being touched.
        return touchedTextBlock != null
    }

    private fun findTextBlockAt(x: Float, y: Float): TextBlock? {
        val inverse = Matrix()
        // When the matrix cannot be inverted, for example at zero scale, nothing is hit.
        if (!pdfToViewMatrix.invert(inverse)) return null
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        // Where blocks overlap, the first one in the map's iteration order wins.
        return textBlocks.values.firstOrNull { textBlock ->
            tempRect.set(textBlock.getPageRect().pageRect)
            // PDF rects can have top above bottom, and contains only matches on a sorted rect.
            tempRect.sort()
            tempRect.contains(point[0], point[1])
        }
    }

    /**
     * Puts an edit text over [textBlock] and places the cursor at [selStart] (the end if negative),
     * or selects up to [selEnd] when it is given.
     */
    fun startEditing(textBlock: TextBlock, selStart: Int = -1, selEnd: Int? = null) {
        // Tapping the block already being edited keeps the current editor and its cursor.
        if (editText?.textblockId == textBlock.id) return
        // Closing the old editor first removes its view and starts a rerender of the changed
        // blocks.
        stopEditing()
        // Before onEnterMode there is no layout, so only the old editor is closed.
        val pageLayout = pageLayout ?: return
        // Putting the block into textBlocks makes onDraw frame it and cover its original area
        // while it is edited.
        textBlocks = textBlocks + (textBlock.id to textBlock)
        val widget = ContentEditingEditText(
            context, handler, pageIndex, textBlock, this, handler.getOnEditRecordedListener(), matrixScale(pdfToViewMatrix)
        )
        widget.addTextChangedListener(widget)
        widget.setPadding(0, 0, 0, 0)
        widget.setBackgroundColor(Color.WHITE)
        widget.includeFontPadding = false
        // The font size is in page units, so it is scaled to pixels. For example, size 12 at
        // MSCALE_X 2 gives 24 px. Without a font size, the widget keeps its default size.
        textBlock.getActiveStyleForStylingBar().fontRef?.size?.let { widget.setTextSize(TypedValue.COMPLEX_UNIT_PX, it * matrixScale(pdfToViewMatrix)) }
        // The overlay is positioned by the block's page rect, which is copied so later layout
        // changes do not alter the block's rect.
        widget.layoutParams = OverlayLayoutParams(RectF(textBlock.getPageRect().pageRect), OverlayLayoutParams.SizingMode.LAYOUT)
        pageLayout.addView(widget)
        // This aligns the widget with the page before its first layout pass.
        widget.onPageViewUpdated(pdfToViewMatrix, pageLayout.zoomScale)
        editText = widget
        widget.requestFocus()
        // Posting defers selection and the keyboard until the widget has been laid out. With
        // selStart -1 and no selEnd, the cursor goes to the end. With 3 and -1, text 3 to the end
        // is selected. With -1 and 5, text 0 to 5 is selected.
        widget.post {
            if (selEnd != null) {
                widget.setSelection(selStart.coerceAtLeast(0), if (selEnd >= 0) selEnd else widget.length())
            } else {
                widget.setSelection(if (selStart < 0) widget.length() else selStart)
            }
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(widget, 0)
        }
        handler.notifyStartEditing(textBlock)
        updateView()
    }

    fun stopEditing() {
        // When no editor is open this returns at once, so calling it repeatedly does nothing.
        val widget = editText ?: return
        // The field is cleared before the notifications, so the callbacks and the next onDraw see
        // no editor.
        editText = null
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(widget.windowToken, 0)
        pageLayout?.removeView(widget)
        handler.notifyFinishEditing(widget.textBlock)
        // Once the editor is gone, the block's text must come from a rendering, so the changed
        // blocks are rendered again.
        renderModifiedTextBlocks()
        updateView()
    }

    fun setSelectedTextBlock(textBlockId: UUID) {
        (textBlocks[textBlockId] ?: modifiedTextBlocks[textBlockId])?.let { startEditing(it) }
    }

    fun moveAndResizeTextBlock(textBlock: TextBlock, anchor: PointF?, width: Float?) {
        anchor?.let { textBlock.moveAnchorTo(Vec2(it.x, it.y)) }
        width?.let { handler.setWidth(textBlock, it) }
        handler.markModified(textBlock)
        // The change is passed as non-user input, so an open editor for this block reloads its
        // text and position.
        onTextBlockChanged(textBlock, isChangeComingFromUserInput = false)
    }

    /** Records the change of [textBlock] since [undoData] as one undoable step. */
    fun recordNativeChangeUndoRedoForTextBlock(textBlock: TextBlock, undoData: UndoData) {
        // One undo step holds the state from before (undoData), the block's current state, and its
        // external control state.
        handler.getOnEditRecordedListener().onEditRecorded(
            ContentEditingNativeChangeEdit(pageIndex, textBlock.id, undoData, textBlock.getUndoData(), textBlock.externalControlState)
        )
    }

    /**
     * Fills a newly created [textBlock]: with the content [contentRef] points to when that works,
     * with the literal [text] otherwise. Records one undo step either way.
     */
    fun insertContentIntoNewTextBlock(textBlock: TextBlock, contentRef: ContentRef?, text: String) {
        // The state is captured before any insertion, so the recorded step covers the whole fill.
        val undoData = textBlock.getUndoData()
        var dataInserted = false
        contentRef?.let {
            // If inserting the referenced content throws, this falls back to the literal text.
            // With empty text, nothing is inserted, but an undo step is still recorded.
            try {
                handler.insertContentRef(textBlock, null, srcTextBlockId = it.textBlockId, srcVersion = it.version, srcRange = it.range)
                dataInserted = true
            } catch (pspdfkitException: PSPDFKitException) {
                dataInserted = false
            }
        }
        if (!dataInserted && text.isNotEmpty()) {
            handler.insertText(textBlock, text)
        }
        recordNativeChangeUndoRedoForTextBlock(textBlock, undoData)
    }

    override fun onTextBlockChanged(textBlock: TextBlock, isChangeComingFromUserInput: Boolean, rerender: Boolean) {
        handler.markModified(textBlock)
        // Replacing the map entry also runs the setter, which records the block's original rect
        // only if this is a new id.
        textBlocks = textBlocks + (textBlock.id to textBlock)
        // The overlay is adjusted only when it is editing this very block.
        editText?.takeIf { it.textblockId == textBlock.id }?.let { widget ->
            (widget.layoutParams as? OverlayLayoutParams)?.pageRect?.set(textBlock.getPageRect().pageRect)
            // Text typed by the user is already in the widget. Only changes from elsewhere are
            // pulled in.
            if (!isChangeComingFromUserInput) widget.refreshTextContentFromTextBlock(true)
            widget.requestLayout()
        }
        handler.notifyContentChanged(textBlock)
        if (rerender) renderModifiedTextBlocks()
        updateView()
    }

    override fun onTextBlockStyleChanged(textBlock: TextBlock, styleInfo: TextBlockStyleInfo) {
        handler.notifyTextBlockStyleChanged(textBlock)
    }

    override fun onSelectionChanged(textBlock: TextBlock, styleInfo: StyleInfo, selStart: Int, selEnd: Int, styleChanged: Boolean) {
        handler.notifySelectionChanged(textBlock, styleInfo, selStart, selEnd, styleChanged)
    }

    /**
     * For each block, drawing goes in this order: white over the original area if changed, then
     * white over the current area plus the rendered text, then the frame, which is always drawn.
     */
    override fun onDraw(canvas: Canvas) {
        val editedId = editText?.textblockId
        for (textBlock in textBlocks.values) {
            // The block being edited counts as changed even before it is marked, so its original
            // text does not show around the editor.
            val changed = textBlock.id in modifiedTextBlocks || textBlock.id == editedId
            if (changed) {
                originalPageRects[textBlock.id]?.let { drawPageRect(canvas, it, coverPaint) }
            }
            // Text is drawn only once a rendering exists. Until then, a changed block shows just
            // white over its original area.
            if (textBlock.id != editedId && textBlock.id in modifiedTextBlocks && renderedTextBlocks.containsKey(textBlock.id)) {
                drawPageRect(canvas, textBlock.getPageRect().pageRect, coverPaint)
                drawText(canvas, textBlock)
            }
            drawPageRect(canvas, textBlock.getPageRect().pageRect, framePaint)
        }
    }

    private fun drawPageRect(canvas: Canvas, pageRect: RectF, paint: Paint) {
        tempRect.set(pageRect)
        // mapRect turns the page rect into its bounding box in view coordinates.
        pdfToViewMatrix.mapRect(tempRect)
        canvas.drawRect(tempRect, paint)
    }

    /** Draws the laid out lines of [textBlock] at their place on the page. */
    private fun drawText(canvas: Canvas, textBlock: TextBlock) {
        val updateInfo = textBlock.updateInfo
        val anchor = textBlock.state.anchor
        val scale = matrixScale(pdfToViewMatrix)
        val point = FloatArray(2)
        for (line in updateInfo.layoutView.lines) {
            // Each line starts at the anchor's x, plus the line's offset and the margin
            // correction, in page units.
            var x = anchor.x + line.offset.x + updateInfo.marginCorrectionForTextBlockPosition
            for (element in line.elements) {
                val size = element.style.fontRef?.size ?: DEFAULT_FONT_SIZE
                // Trailing newlines are cut so they are not drawn as glyphs.
                val text = element.text.trimEnd('\n')
                point[0] = x
                // The baseline is flipped against the page height. For example, height 792, anchor
                // y 100, line offset 20 and size 12 give 792 - (100 + 20 + 9.6) = 662.4 before
                // mapping.
                point[1] = pageSize.height - (anchor.y + line.offset.y + size * BASELINE_FACTOR)
                pdfToViewMatrix.mapPoints(point)
                textPaint.color = element.style.colorInt ?: Color.BLACK
                textPaint.textSize = size * scale
                canvas.drawText(text, point[0], point[1], textPaint)
                // The size is reset to unscaled before measuring, so x advances in page units like
                // the anchor rather than in pixels.
                textPaint.textSize = size
                x += textPaint.measureText(text)
            }
        }
    }

    override fun onChangeMode(): Boolean = false

    override fun onExitMode(): Boolean {
        stopEditing()
        handler.onPageModeHandlerExited(this)
        // After this, coroutines launched in the scope no longer run, so entering the mode again
        // would not load blocks.
        scope.cancel()
        specialModeView = null
        return true
    }

    /**
     * Recycling does the same work as exiting.
     */
    override fun onRecycleMode(): Boolean = onExitMode()

    override fun getPageModeHandlerType(): PageModeHandlerType = PageModeHandlerType.CONTENT_EDITING

    private companion object {
        const val LOG_TAG = "PSPDFKit.ContentEditing"
        const val FRAME_COLOR = 0xFF2196F3.toInt()
        const val DEFAULT_FONT_SIZE = 12f
        /** Share of the font size between the top of a line and its baseline. */
        const val BASELINE_FACTOR = 0.8f

        /**
         * Only the horizontal scale is read, and it is used for every size conversion.
         */
        fun matrixScale(matrix: Matrix): Float = FloatArray(9).also { matrix.getValues(it) }[Matrix.MSCALE_X]

        /**
         * Equal matrices give equal hashes, which is what the rendering stamps are compared with.
         */
        fun matrixHash(matrix: Matrix): Long = FloatArray(9).also { matrix.getValues(it) }.contentHashCode().toLong()
    }
}
