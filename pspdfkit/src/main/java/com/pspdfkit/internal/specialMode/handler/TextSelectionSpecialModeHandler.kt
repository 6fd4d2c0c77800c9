package com.pspdfkit.internal.specialMode.handler

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import androidx.annotation.IntRange
import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextSelection
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.TextSelectionEventDispatcher
import com.pspdfkit.internal.text.TextToSpeechProvider
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.DocumentPopupToolbarCoordinator
import com.pspdfkit.internal.views.document.SpecialModeManager
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.TextSelectionController

/**
 * Runs the text selection mode: keeps the selection (asking the listeners before each change) and
 * offers what can be done with the selected text: copy, highlight, speak and share.
 */
internal class TextSelectionSpecialModeHandler(
    override val fragment: PdfFragment,
    private val document: InternalPdfDocument,
    private val eventDispatcher: TextSelectionEventDispatcher,
    private val popupToolbarCoordinator: DocumentPopupToolbarCoordinator?,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment as SpecialModeManager, onEditRecordedListener),
    TextSelectionController {

    var textSelection: TextSelection? = null
        private set

    /** The page handler showing the selection, while one is. */
    var activeModeHandler: TextSelectionModeHandler? = null

    fun onEnterTextSelectionMode() = eventDispatcher.notifyTextSelectionModeEntered(this)

    fun onExitTextSelectionMode() {
        popupToolbarCoordinator?.dismissActivePopupToolbar()
        TextToSpeechProvider.cancelSpeechInProgress()
        eventDispatcher.notifyTextSelectionModeExited(this)
    }

    /**
     * Replaces the selection unless a listener refuses it; shows the popup toolbar for a new
     * selection. Returns whether the selection was changed.
     */
    fun setTextSelection(newTextSelection: TextSelection?): Boolean {
        val oldTextSelection = textSelection
        if (!eventDispatcher.notifyBeforeTextSelectionChanged(oldTextSelection, newTextSelection)) return false
        textSelection = newTextSelection
        eventDispatcher.notifyAfterTextSelectionChanged(oldTextSelection, newTextSelection)
        if (newTextSelection != null) popupToolbarCoordinator?.onTextSelectionToolbarRequested(this)
        return true
    }

    /** The selection of the page text [range]: its text and rectangles. */
    fun createTextSelection(@IntRange(from = 0) pageIndex: Int, range: Range): TextSelection {
        val page = document.getPdfPage(pageIndex)
        val rects = page.getPageTextRange(range.startPosition, range.length)?.markupRects ?: arrayListOf()
        return TextSelection(pageIndex, range, page.getPageText(range.startPosition, range.length), NativeConverters.nativeRectDescriptorsToRects(rects))
    }

    /** The selection of the word at [pdfPoint] (page coordinates), or null when there is no word. */
    fun selectWordAt(@IntRange(from = 0) pageIndex: Int, pdfPoint: PointF): TextSelection? {
        val word = document.getPdfPage(pageIndex).getWordAtPoint(pdfPoint.x, pdfPoint.y, WORD_TOLERANCE) ?: return null
        return createTextSelection(pageIndex, Range(word.startPosition, word.length))
    }

    /** The character of the page text at [pdfPoint], or -1. */
    fun getCharIndexAt(@IntRange(from = 0) pageIndex: Int, pdfPoint: PointF): Int =
        document.getPdfPage(pageIndex).getCharIndexAtPoint(pdfPoint.x, pdfPoint.y)

    /** Hides the popup toolbar while a selection handle is dragged. */
    fun onDragStatusChanged(status: TextSelectionModeHandler.HandleDragStatus) {
        popupToolbarCoordinator?.onDragStatusChanged(status)
    }

    /** Where the popup toolbar goes: the PDF point [offset] pixels above the selection. */
    fun getToolbarPosition(offset: Float): PointF? = activeModeHandler?.getPointAboveSelection(offset)

    fun copySelectedText(): Boolean {
        val text = textSelection?.text ?: return false
        if (!fragment.configuration.isCopyPasteEnabled) return false
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        return true
    }

    fun highlightSelectedText(): Boolean {
        val selection = textSelection ?: return false
        if (selection.textBlocks.isEmpty()) return false
        document.annotationProvider.addAnnotationToPage(HighlightAnnotation(selection.pageIndex, selection.textBlocks))
        return true
    }

    fun speakSelectedText(): Boolean {
        val text = textSelection?.text ?: return false
        TextToSpeechProvider.speak(context, text)
        return true
    }

    fun shareSelectedText(): Boolean {
        val text = textSelection?.text ?: return false
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        fragment.startActivity(Intent.createChooser(intent, null))
        return true
    }

    private companion object {
        const val WORD_TOLERANCE = 4f
    }
}
