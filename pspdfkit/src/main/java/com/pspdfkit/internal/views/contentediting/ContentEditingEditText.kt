/*
 * Keeps an Android text field in sync with one text block that a native content editor holds for a
 * PDF page. Typed or pasted text goes through ContentInputFilter, which sends the insert, replace
 * or delete to the ContentEditor, builds an undo edit from before and after snapshots, and marks
 * textMetrics dirty. afterTextChanged then hands that edit to the recorder and rebuilds the styled
 * text from the block's updateInfo. Selection changes are mirrored into the editor, and the
 * resulting style is reported to the listener. During an IME batch edit, the refresh and the
 * selection sync wait until onEndBatchEdit. Formatting, alignment and line spacing changes go
 * straight to the editor and are recorded as undo edits.
 */
package com.pspdfkit.internal.views.contentediting

import android.content.ClipData
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import androidx.core.view.ViewCompat
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.DetectedStyle
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockAlignmentEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockLineSpacingEdit
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.undo.contentediting.getUndoData
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.utils.PdfLog
import java.util.UUID
import kotlin.math.roundToInt

/**
 * scale is the PDF-to-view horizontal scale. It is replaced in onPageViewUpdated and is used to
 * turn page units into pixels for margins and text size.
 */
internal class ContentEditingEditText(
    context: Context,
    val editor: ContentEditor,
    val pageIndex: Int,
    val textBlock: TextBlock,
    val listener: ContentEditingEditText.ContentEditingListener,
    private val editRecorder: OnEditRecordedListener?,
    private var scale: Float
) : BaseEditTextView(context), TextWatcher, ContentEditingFormatter, OnReceiveContentListener {

    /**
     * Captured once at construction. Every undo edit built here uses it to identify the block.
     */
    val textblockId: UUID = textBlock.id
    /**
     * Set by the input filter after each native change and handed to editRecorder in
     * afterTextChanged. Each filter call resets it first, so a rejected or skipped input leaves
     * nothing pending.
     */
    private var undoRedoInfoToPropagate: ContentEditingNativeChangeEdit? = null
    /**
     * Snapshot taken before a key press or context-menu action. The filter uses it as the undo
     * state, so the recorded edit starts from the state before the whole action, and then clears
     * it.
     */
    private var undoDataToPropagate: UndoData? = null

    /**
     * The min line height, in pixels, that allows the magnifier to show.
     */
    private val minLineHeightForMagnifier = ViewUtils.dpToPx(context, MIN_LINE_HEIGHT_FOR_MAGNIFIER)

    /**
     * The max line height, in pixels, under which the magnifier can show.
     */
    private val maxLineHeightForMagnifier = ViewUtils.dpToPx(context, MAX_LINE_HEIGHT_FOR_MAGNIFIER)

    /**
     * Holds cached per-line measurements for the current scale. The filter sets isDirty, which
     * makes afterTextChanged rebuild the whole text.
     */
    val textMetrics = TextMetrics(textBlock, scale) // update this object when scale changes

    /** The bounding box (in page-space) for this edit text, taken from [UpdateInfo.pageRect]. */
    private var boundingBox = RectF()

    /** Input text filters used by the edit text. */
    private val inputFilters = arrayOf<InputFilter>(ContentInputFilter())

    /**
     * While true, afterTextChanged and the selection sync do nothing. onEndBatchEdit clears it and
     * replays afterTextChanged once.
     */
    private var inBatchEdit = false

    /**
     * Keeps track of the previous style info so we can check if we should emit a onStyleChanged event or not.
     */
    private var previousStyle: StyleInfo? = null

    /**
     * Built on first access and reused after that.
     */
    override val availableFontSizes: List<Int> by lazy {
        createAvailableFontSizes(context)
    }

    init {
        // Routes image content committed by a keyboard or paste to onReceiveContent instead of the
        // default insertion.
        ViewCompat.setOnReceiveContentListener(
            this,
            arrayOf("image/*", "image/png", "image/gif", "image/jpeg"),
            this
        )
        // Runs before the filters are installed, so the initial setText never reaches
        // ContentInputFilter.
        refreshTextContentFromTextBlock()
        filters = inputFilters
    }

    /**
     * Returns a copy, so callers cannot change the stored rectangle.
     */
    override fun getBoundingBox(): RectF {
        return RectF(boundingBox)
    }

    private fun updateBoundingBox(updateInfo: UpdateInfo) {
        boundingBox = updateInfo.pageRect.pageRect
    }

    /** Forces a re-paint of the text content according to [updateInfo]. */
    fun refreshTextContentFromTextBlock(retainSelection: Boolean = false) {
        val updateInfo = textBlock.updateInfo
        textMetrics.refresh()
        updateBoundingBox(updateInfo)

        // The builder starts with the plain text and receives layout spans line by line below.
        val builder = ContentSpannableStringBuilder(updateInfo.text)

        // Running offset into the builder, advanced by each element's text length. It assumes the
        // elements, concatenated, match updateInfo.text.
        var charIndex = 0

        // Only bother with leading margins when we have right-, center-, or justified alignment.
        val alignment = textBlock.state.alignment

        updateInfo.layoutView.lines.forEach { line ->
            val offsetX = if (textBlock.isLeftAligned()) {
                0f
            } else {
                line.offset.x - updateInfo.contentRect.offset.x
            }
            if (offsetX != 0f) {
                val flag = if (line.text.isNotEmpty()) {
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                } else {
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                }
                // The margin span is attached only to the first character of a non-empty line.
                if (line.text.isNotEmpty()) {
                    builder.setSpan(
                        LeadingMarginSpan.Standard((offsetX * scale).roundToInt()),
                        charIndex,
                        if (line.text.isNotEmpty()) charIndex + 1 else charIndex,
                        flag
                    )
                }
            }
            line.elements.forEach { element ->
                val elementSpan = element.getSpan(this)
                val len = element.text.length
                builder.setSpan(elementSpan, charIndex, charIndex + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                charIndex += len
            }
        }

        // Caps the visible lines at the native block's line count.
        maxLines = textBlock.lineCount
        if (retainSelection) {
            // The native side reports clusters. With no selection, both ends fall back to the
            // cursor cluster, which gives a collapsed caret.
            val selStart = textBlock.updateInfo.selection?.begin ?: textBlock.updateInfo.cursor.cluster
            val selEnd = textBlock.updateInfo.selection?.end ?: textBlock.updateInfo.cursor.cluster

            // setText comes before setSelection because replacing the text resets the selection.
            setText(builder)

            // Cluster indices are converted to character indices before they are applied to the
            // view.
            val start = textBlock.clusterToCharacterIndex(selStart)
            val end = textBlock.clusterToCharacterIndex(selEnd)
            setSelection(start, end)
        } else {
            setText(builder)
        }

        // A rebuild can change line heights, so the magnifier rule is checked again.
        checkMagnifierStatus()
    }

    /**
     * Shows or hides the magnifier according to business rules.
     */
    private fun checkMagnifierStatus() {
        // Single-line blocks always measure index 0. Multi-line blocks derive the index from the
        // selection start through characterIndexToLineIndex.
        val charIndex = if (textBlock.lineCount <= 1) {
            0
        } else {
            textBlock.characterIndexToLineIndex(selectionStart)
        }

        val metric = textMetrics.getHeightMetricForCharIndex(charIndex)

        val mayShow = metric.height in minLineHeightForMagnifier..maxLineHeightForMagnifier
        enableMagnifier(mayShow)
    }

    /**
     * Hackish way to enable / disable the magnifier on this view by changing the rotation.
     */
    private fun enableMagnifier(enable: Boolean) {
        // If enable, we want it to be no rotation (0), and if we want it disabled, we want it to be barely different
        // (Float.MIN_VALUE).
        rotation = if (enable) 0f else Float.MIN_VALUE
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix, currentZoomScale: Float) {
        super.onPageViewUpdated(pdfToViewMatrix, currentZoomScale)

        // Calculate the new scale.
        val matrixValues = FloatArray(9)
        pdfToViewMatrix.getValues(matrixValues)

        // Only the X scale is read from the matrix, and the same value is used for both
        // directions.
        scale = matrixValues[Matrix.MSCALE_X]
        textMetrics.rescale(scale)
        PdfLog.d(
            LOG_TAG,
            "EditText MatrixScale = $scale, PageScale = $currentZoomScale"
        )

        // Scale has changed, so we need to check again for the magnifier status.
        checkMagnifierStatus()
    }

    /**
     * Ignores the requested offset and always pins the content at 0,0, so the text stays aligned
     * with its position on the page.
     */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(0, 0)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    public override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) =
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

    override fun afterTextChanged(s: Editable) {
        PdfLog.d(LOG_TAG, "AfterTextChanged called with $s")
        if (inBatchEdit) {
            // We are waiting for the batch edit to end, so ignore this for now.
            return
        }

        // Flushes the undo edit before any early return below, so a recorded change is never lost.
        propagateUndoInfo(undoRedoInfoToPropagate)

        // The filter made a native change, so cached metrics are stale. The rebuild keeps the
        // native selection.
        if (textMetrics.isDirty) {
            // Reset all cached bounds / metrics.
            refreshTextContentFromTextBlock(true)
            return
        }
        val text = s
        // Do nothing if we already have a ContentSpannableStringBuilder.
        if (text is ContentSpannableStringBuilder) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because it's already a ContentSpannableStringBuilder")
            return
        }

        val textLen = textBlock.getText()
        val eLen = s.toString()

        // Text identical to the native block needs no rebuild.
        if (s.toString() == textBlock.getText()) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because the text didn't change")
            return
        }

        refreshTextContentFromTextBlock(true)
    }

    override fun onBeginBatchEdit() {
        PdfLog.d(LOG_TAG, "onBeginBatchEdit called")
        // Set before super so edits made inside the batch see the flag.
        inBatchEdit = true
        super.onBeginBatchEdit()
    }

    override fun onEndBatchEdit() {
        PdfLog.d(LOG_TAG, "onEndBatchEdit called")
        super.onEndBatchEdit()
        // Only the call that ends an active batch replays afterTextChanged, with the current text.
        if (inBatchEdit) {
            inBatchEdit = false
            text?.let { afterTextChanged(it) }
        }
    }

    private fun propagateUndoInfo(undo: Edit?) {
        // Any non-null edit clears the pending filter edit, even when the edit passed in is a
        // different one.
        if (undo != null) {
            editRecorder?.onEditRecorded(undo)
            undoRedoInfoToPropagate = null
        }
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // The snapshot is taken before super applies cut or paste, so the undo edit captures the
        // earlier text.
        storeUndoCheckpoint()
        return super.onTextContextMenuItem(id)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The snapshot is taken before the key is processed, so its resulting input is undone as
        // one step.
        storeUndoCheckpoint()
        return super.onKeyDown(keyCode, event)
    }

    private fun storeUndoCheckpoint() {
        undoDataToPropagate = textBlock.getUndoData()
    }

    override fun onReceiveContent(view: View, payload: ContentInfoCompat): ContentInfoCompat? {
        // Items that carry a URI are split off. They are only logged with their MIME type and
        // never inserted. The rest is returned for default handling.
        val (uriContent, remaining) = payload.partition { item -> item.uri != null }
        if (uriContent != null) {
            val clip: ClipData = uriContent.clip
            val context = view.context
            for (i in 0 until clip.itemCount) {
                val uri: Uri = clip.getItemAt(i).uri
                val mime: String? = context.contentResolver.getType(uri)
                PdfLog.d("PSPDFKit.ContentEditing", "Inserting $mime not supported")
            }
        }
        return remaining
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Keeps editing inline instead of opening a fullscreen extract editor.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or
            EditorInfo.IME_FLAG_NO_FULLSCREEN
        return super.onCreateInputConnection(outAttrs)?.also {
            // A request mode of 0 asks for no cursor updates. API 33 and later use the overload
            // that also takes a filter, passed as 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.requestCursorUpdates(0, 0)
            } else {
                it.requestCursorUpdates(0)
            }
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        PdfLog.d(LOG_TAG, "onSelectionChanged to $selStart, $selEnd")
        super.onSelectionChanged(selStart, selEnd)

        syncSelectionWithNativeContentEditor(textBlock, selStart, selEnd)
    }

    private fun syncSelectionWithNativeContentEditor(textBlock: TextBlock?, selStart: Int, selEnd: Int) {
        // During a batch edit, indices may point into text the native block has not received yet,
        // so syncing is skipped.
        if (textBlock == null || inBatchEdit) {
            return
        }

        // The native editor returns the updated state for the new range. The style is computed
        // from that result before the selection is stored.
        val nativeResult = editor.setSelectionByIndex(textBlock, selStart, selEnd)
        val info = nativeResult.convertedJSONResult as UpdateInfo

        val active = textBlock.updateStyle(info)
        PdfLog.d("PSPDFKit.ContentEditing", "active = $active")
        // The last argument tells listeners whether the active style differs from the last
        // reported one.
        listener.onSelectionChanged(textBlock, active, selStart, selEnd, active != previousStyle)

        textBlock.updateSelection(info)
        previousStyle = active
    }

    override fun applyFormat(styleInfo: StyleInfo) {
        PdfLog.d("PSPDFKit.ContentEditing", "Applying new style $styleInfo")
        // With a selection, the native editor restyles the selected text. Snapshots around the
        // call form the undo edit, and false marks the change as not coming from user input.
        if (textBlock.updateInfo.selection != null) {
            val undoData = textBlock.getUndoData()
            editor.applyFormat(textBlock, styleInfo).convertedJSONResult
            listener.onTextBlockChanged(textBlock, false)
            val redoData = textBlock.getUndoData()
            propagateUndoInfo(
                ContentEditingNativeChangeEdit(
                    pageIndex, textblockId, undoData, redoData, textBlock.externalControlState
                )
            )
        } else {
            // With no selection, nothing changes natively and no undo edit is recorded. The style
            // is merged into the pending detected style and applies to text typed next.
            val info = textBlock.updateInfo

            val merged = textBlock.mergeCharacterStyles(styleInfo)

            val oldMismatch = textBlock.updateInfo.detectedStyle.modificationsCharacterStyleFaceMismatch

            // The old face-mismatch flag is kept only while the requested font is unresolved. A
            // resolved font clears it.
            val mismatch = if (!styleInfo.isFontResolved) oldMismatch else null

            info.detectedStyle = DetectedStyle(
                merged,
                mismatch,
                textBlock.updateInfo.detectedStyle.selectionStyleInfo
            )

            // Always reported as a style change, so the styling bar shows the pending style.
            listener.onSelectionChanged(
                textBlock,
                textBlock.getActiveStyleForStylingBar(),
                selectionStart,
                selectionEnd,
                true
            )
        }
    }

    override fun setTextAlignment(alignment: Alignment) {
        val previousAlignment = textBlock.state.alignment

        // Setting the same alignment is a no-op and records no undo edit.
        if (previousAlignment == alignment) {
            return
        }

        editor.setAlignment(textBlock, alignment)

        propagateUndoInfo(
            ContentEditingTextBlockAlignmentEdit(pageIndex, textblockId, previousAlignment, alignment)
        )

        listener.onTextBlockChanged(textBlock, false)
    }

    override fun setLineSpacing(lineSpacing: Float) {
        val previousSpacing = textBlock.state.lineSpacingFactor

        // Exact float comparison. Only an identical factor skips the change.
        if (previousSpacing == lineSpacing) {
            return
        }

        editor.setLineSpacingFactor(textBlock, lineSpacing)

        propagateUndoInfo(
            ContentEditingTextBlockLineSpacingEdit(pageIndex, textblockId, previousSpacing, lineSpacing)
        )

        listener.onTextBlockChanged(textBlock, false)
    }

    /**
     * Interface to react to input events.
     */
    interface ContentEditingListener {
        /**
         * This gets notified when a [TextBlock] changes the text based on user input.
         */
        fun onTextBlockChanged(
            textBlock: TextBlock,
            isChangeComingFromUserInput: Boolean = true,
            rerender: Boolean = true
        ) = Unit

        /**
         * This gets notified when the style of a [TextBlock] changes.
         */
        fun onTextBlockStyleChanged(textBlock: TextBlock, styleInfo: TextBlockStyleInfo) = Unit

        /**
         * Called when a new selection occurs.
         */
        fun onSelectionChanged(
            textBlock: TextBlock,
            styleInfo: StyleInfo,
            selStart: Int,
            selEnd: Int,
            styleChanged: Boolean
        ) = Unit
    }

    /**
     * Used to filter the edits made to a [TextBlock].
     *
     * This gets here the change events and applies the changes to the native [TextBlock] object.
     */
    inner class ContentInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            PdfLog.d(
                LOG_TAG,
                "filter called with $source, $start, $end, $dest, $dstart, $dend"
            )
            // Cleared first, so a filter call that makes no native change leaves no stale undo
            // edit.
            undoRedoInfoToPropagate = null

            // Text built by this class passes through unchanged and is not sent to the editor
            // again.
            if (source is ContentSpannableStringBuilder) {
                PdfLog.d(
                    LOG_TAG,
                    "filter skipped since we already received a ContentSpannableStringBuilder"
                )
                return source
            }

            val sb = StringBuilder()
            source.forEach {
                val charType = Character.getType(it)
                // Characters of type OTHER_SYMBOL or SURROGATE are dropped. Both halves of a
                // surrogate pair are surrogates, so typing "a" plus an emoji outside the BMP keeps
                // only "a".
                if (charType in listOf(Character.OTHER_SYMBOL.toInt(), Character.SURROGATE.toInt())) {
                    // Filter out unknown characters for now.
                } else {
                    sb.append(it)
                }
            }

            val length = Math.abs(sb.length)
            val newLength = Math.abs(dend - dstart)

            // Classifies the change. Selecting 3 characters and typing "x" gives length 1 and
            // newLength 3, which is a replace. Backspace gives 0 and 1, which is a delete.
            val inserting = length > 0
            val removing = newLength > 0
            val replacing = inserting && removing

            // Make sure everything doesn't crash by just not allowing the input to go through if something goes wrong.
            return try {
                val newText = ContentSpannableStringBuilder(sb, 0, length)

                val startTimeStamp = System.currentTimeMillis()
                // Prefers the checkpoint from the key or menu handler, otherwise snapshots the
                // block now.
                val undoData = undoDataToPropagate ?: textBlock.getUndoData()
                val oldStyle = textBlock.getActiveStyleForStylingBar()

                val nativeResult = when {
                    replacing -> editor.replaceTextByIndex(textBlock, newText.toString(), dstart, dend)
                    inserting -> {
                        editor.insertTextByIndex(textBlock, newText.toString(), dstart)
                    }

                    removing -> {
                        editor.deleteRangeByIndex(textBlock, dstart, dend)
                    }

                    // Removing all text.
                    listOf(start, end, dstart, dend).all { it == 0 } && textBlock.getTextLength() != 0 -> {
                        editor.deleteRangeByIndex(textBlock, 0, -1)
                    }
                    else -> return ""
                }
                nativeResult.convertedJSONResult

                val redoData = textBlock.getUndoData()
                // Pairs the state before and after this change. afterTextChanged later hands it to
                // the recorder.
                undoRedoInfoToPropagate =
                    ContentEditingNativeChangeEdit(pageIndex, textblockId, undoData, redoData, textBlock.externalControlState)

                // Cleared so the next input takes a fresh snapshot.
                undoDataToPropagate = null
                listener.onTextBlockChanged(textBlock)

                val endTimeStamp = System.currentTimeMillis()

                val diff = endTimeStamp - startTimeStamp
                PdfLog.d("PSPDFKit.ContentEditingEditText", "time to process input = $diff ms")

                if (textBlock.getTextLength() == 0) {
                    // Keep the previous style when all text has been deleted.
                    textBlock.updateInfo.detectedStyle = DetectedStyle(textBlock.mergeCharacterStyles(oldStyle))
                    // The pending font size is in page units. At size 12 and scale 2 the view text
                    // size becomes 24 pixels.
                    textBlock.updateInfo.detectedStyle.modificationsCharacterStyle?.fontRef?.size?.let {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, it * scale)
                    }
                }
                // Mark each span apart to force a re-layout.
                // When we are inserting multiple characters inside a line, we need to re-layout the spans.
                repeat(length) {
                    newText.setSpan(ContentEditingElementSpan(this@ContentEditingEditText), it, it + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // Remember that we changed the content and that we'll have to remeasure all elements the next
                // time we print on a canvas.
                textMetrics.isDirty = true
                maxLines = textBlock.lineCount
                // Android inserts this builder into the Editable. afterTextChanged then finds the
                // metrics dirty and rebuilds from the native block.
                newText
            } catch (e: Exception) {
                ""
            }
        }
    }

    companion object {
        /**
         * Both limits are in dp and are converted to pixels for the magnifier range.
         */
        private const val MIN_LINE_HEIGHT_FOR_MAGNIFIER = 12
        private const val MAX_LINE_HEIGHT_FOR_MAGNIFIER = 32
        private const val LOG_TAG = "PSPDFKit.ContentEditingEditText"
    }
}
