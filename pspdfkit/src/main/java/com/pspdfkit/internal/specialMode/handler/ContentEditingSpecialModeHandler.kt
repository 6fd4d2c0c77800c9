/*
 * Every native call goes through execute, or through getTextBlocks for that one query. Both lock
 * on the lazily created native editor. execute pairs the raw native result with its converted
 * form. Commands that change a text block, except selection moves, record it in
 * modifiedTextBlocks, keyed by id. That map is what hasUnsavedChanges checks and what
 * saveToDocument empties. Page handlers register and unregister themselves as their pages enter
 * and leave the mode. State changes are forwarded to the event dispatcher by text block id.
 * Entering requires content editing to be available, and exiting saves pending changes first.
 */
package com.pspdfkit.internal.specialMode.handler

import android.graphics.Matrix
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.command.ChangeTextBlock
import com.pspdfkit.internal.contentediting.command.CreateTextBlock
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.GetFaceList
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.RenderTextBlock
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SaveToDocument
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.ContentEditingEventDispatcher
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.SpecialModeManager
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.UUID

/**
 * Runs the content editing mode of a document: talks to the native content editor, keeps the text
 * blocks changed so far and the page handlers of the pages shown in the mode.
 */
internal class ContentEditingSpecialModeHandler(
    override val fragment: PdfFragment,
    private val document: InternalPdfDocument,
    private val eventDispatcher: ContentEditingEventDispatcher,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment as SpecialModeManager, onEditRecordedListener),
    ContentEditingController,
    ContentEditor {

    /**
     * Created on first use, so the native editor exists only once a command or query runs.
     */
    private val nativeEditor: NativeContentEditor by lazy { NativeContentEditor.create(document.nativeDocument) }

    /** The text blocks changed in this mode and not yet saved, by id. */
    private val modifiedTextBlocks = LinkedHashMap<UUID, TextBlock>()

    /**
     * Fetched with one native command on first access and then served from cache. If the command
     * throws, the lazy value stays unset and the next access tries again.
     */
    private val faces: List<FaceListEntry> by lazy { execute(GetFaceList()).convertedJSONResult }

    /** The page handlers of the pages currently in content editing mode. */
    val activePageModeHandlers = mutableListOf<ContentEditingModeHandler>()

    /** Whether the license holds content editing and the configuration enables it. */
    fun isContentEditingAvailable(): Boolean = Modules.getFeatures().hasContentEditingLicenseAndIsEnabled(fragment.configuration)

    /**
     * Starts the mode; refused (false) when content editing is not available.
     */
    fun enterContentEditingMode(): Boolean {
        // A refusal is logged and returns false without notifying the dispatcher.
        if (!isContentEditingAvailable()) {
            PdfLog.w(LOG_TAG, "Content editing is not available: the license or the configuration doesn't allow it.")
            return false
        }
        eventDispatcher.notifyContentEditingModeEntered(this)
        return true
    }

    /** Leaves the mode; changes not yet saved are saved into the document first. */
    fun exitContentEditingMode() {
        // Saving happens before the exit notification, so listeners see the mode end with changes
        // already written.
        if (hasUnsavedChanges()) saveToDocument()
        eventDispatcher.notifyContentEditingModeExited(this)
    }

    /**
     * Called by a page handler when its page enters the mode; createTextBlockAndStartEditing
     * searches this list by page index.
     */
    fun onPageModeHandlerEntered(pageModeHandler: ContentEditingModeHandler) {
        activePageModeHandlers.add(pageModeHandler)
    }

    /**
     * Removes one occurrence of the handler; an unknown handler leaves the list unchanged.
     */
    fun onPageModeHandlerExited(pageModeHandler: ContentEditingModeHandler) {
        activePageModeHandlers.remove(pageModeHandler)
    }

    /**
     * Returns null both for an unknown id and for a known id whose block sits on another page.
     */
    fun getModifiedTextBlock(pageIndex: Int, textBlockId: UUID): TextBlock? =
        modifiedTextBlocks[textBlockId]?.takeIf { it.pageIndex == pageIndex }

    /**
     * Returns a new filtered map, so later edits are not reflected in it.
     */
    fun getModifiedTextBlocks(pageIndex: Int): Map<UUID, TextBlock> = modifiedTextBlocks.filterValues { it.pageIndex == pageIndex }

    /**
     * True as soon as any block has been recorded, even one whose change was later undone.
     */
    override fun hasUnsavedChanges() = modifiedTextBlocks.isNotEmpty()

    override fun saveContentChanges() {
        saveToDocument()
    }

    /**
     * Re-marking a block replaces its entry under the same id, and the LinkedHashMap keeps its
     * original position.
     */
    fun markModified(textBlock: TextBlock) {
        modifiedTextBlocks[textBlock.id] = textBlock
    }

    fun notifyContentChanged(textBlock: TextBlock) = eventDispatcher.notifyContentChanged(textBlock.id)

    fun notifySelectionChanged(textBlock: TextBlock, styleInfo: StyleInfo, selStart: Int, selEnd: Int, styleChanged: Boolean) =
        eventDispatcher.notifyContentSelectionChanged(textBlock.id, selStart, selEnd, styleInfo, styleChanged)

    fun notifyStartEditing(textBlock: TextBlock) = eventDispatcher.notifyStartEditingContentBlock(textBlock.id)

    fun notifyFinishEditing(textBlock: TextBlock) = eventDispatcher.notifyFinishEditingContentBlock(textBlock.id)

    fun notifyTextBlockStyleChanged(textBlock: TextBlock) =
        eventDispatcher.notifyContentTextBlockStyleChanged(textBlock.id, textBlock.getStyleInfo())

    /**
     * Change and create commands take the page size of the block's own page.
     */
    fun getPageSize(pageIndex: Int): Size = document.getPageSize(pageIndex)

    /** The native answer with the content of the text blocks [ids] of the page. */
    fun getTextBlocks(pageIndex: Int, ids: List<UUID>?): NativeContentEditingResult =
        synchronized(nativeEditor) { GetTextBlocks(pageIndex, ids).execute(nativeEditor) }

    /**
     * Only the native call is locked; converting the result happens outside the lock.
     */
    private fun <T> execute(command: ContentEditingCommand<*, T>): ContentEditingResult<T> {
        val nativeResult = synchronized(nativeEditor) { command.execute(nativeEditor) }
        return ContentEditingResult(command.convertNativeResult(nativeResult), nativeResult)
    }

    /**
     * Shared path for edits of an existing block.
     */
    private fun change(
        command: NativeContentEditingCommand,
        textBlock: TextBlock,
        text: String? = null,
        cursor: Int? = null,
        selection: ClusterRange? = null,
        style: StyleInfo? = null,
    ): ContentEditingResult<UpdateInfo> =
        execute(ChangeTextBlock(command, textBlock, getPageSize(textBlock.pageIndex), text, cursor, selection, style)).also {
            // Marking happens only after execute returns, so a command that throws leaves the
            // block unmarked. A bare selection move never counts as an unsaved change.
            if (command != NativeContentEditingCommand.SET_SELECTION) markModified(textBlock)
        }

    /**
     * Rendering never marks the block modified.
     */
    override fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        transformation: Matrix,
        pageSize: Size,
        invertColors: Boolean,
        selectionColor: SelectionColor?,
        cursorColor: CursorColor?
    ): ContentEditingResult<RenderTextBlockResult> =
        execute(RenderTextBlock(textBlock, transformation, pageSize, invertColors, selectionColor, cursorColor))

    /**
     * The external control state is copied onto the block before the command, so the native editor
     * lays it out with those values. The block is marked modified afterwards.
     */
    override fun restore(textBlock: TextBlock, version: Int, externalControlState: ExternalControlState): ContentEditingResult<UpdateInfo> {
        textBlock.state.anchor = externalControlState.anchor
        textBlock.state.maxWidth = externalControlState.maxWidth
        textBlock.state.alignment = externalControlState.alignment
        textBlock.state.lineSpacingFactor = externalControlState.lineSpacingFactor
        return execute(
            ChangeTextBlock(NativeContentEditingCommand.RESTORE, textBlock, getPageSize(textBlock.pageIndex), version = version)
        ).also { markModified(textBlock) }
    }

    /**
     * Both this and detectTextParagraphsEssentials run the same paragraph detection for the page.
     */
    override fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>> = execute(DetectParagraphs(pageIndex))

    override fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>> =
        execute(DetectParagraphs(pageIndex))

    override fun setSelection(textBlock: TextBlock, cursor: Int?, selection: ClusterRange?): ContentEditingResult<UpdateInfo> =
        change(NativeContentEditingCommand.SET_SELECTION, textBlock, cursor = cursor, selection = selection)

    /**
     * The state is set first, because the LAYOUT command reads it from the block; a null width is
     * passed through as is.
     */
    override fun setWidth(textBlock: TextBlock, newWidth: Float?): ContentEditingResult<UpdateInfo> {
        textBlock.state.maxWidth = newWidth
        return change(NativeContentEditingCommand.LAYOUT, textBlock)
    }

    override fun setAlignment(textBlock: TextBlock, newAlignment: Alignment): ContentEditingResult<UpdateInfo> {
        textBlock.state.alignment = newAlignment
        // Listeners hear of the style change only after the layout command has run.
        return change(NativeContentEditingCommand.LAYOUT, textBlock).also { notifyTextBlockStyleChanged(textBlock) }
    }

    override fun setLineSpacingFactor(textBlock: TextBlock, newFactor: Float?): ContentEditingResult<UpdateInfo> {
        // A null factor falls back to 1.
        textBlock.state.lineSpacingFactor = newFactor ?: 1f
        return change(NativeContentEditingCommand.LAYOUT, textBlock).also { notifyTextBlockStyleChanged(textBlock) }
    }

    override fun insertText(textBlock: TextBlock, text: String, insertAt: Int?): ContentEditingResult<UpdateInfo> =
        change(NativeContentEditingCommand.INSERT_TEXT, textBlock, text = text, cursor = insertAt)

    /**
     * For example, clusters 3 and 7 are sent as ClusterRange(3, 7) with the DELETE_RANGE command.
     */
    override fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo> =
        change(NativeContentEditingCommand.DELETE_RANGE, textBlock, selection = ClusterRange(startCluster, endCluster))

    override fun applyFormat(textBlock: TextBlock, styleInfo: StyleInfo): ContentEditingResult<UpdateInfo> =
        change(NativeContentEditingCommand.APPLY_FORMAT, textBlock, style = styleInfo)

    /**
     * The new block is marked modified at once, so even an empty new block counts as an unsaved
     * change.
     */
    override fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock> =
        execute(CreateTextBlock(pageIndex, getPageSize(pageIndex))).also { markModified(it.convertedJSONResult) }

    /**
     * Creation failures are logged and turned into null rather than thrown.
     */
    override fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock? {
        val textBlock = try {
            createTextBlock(pageIndex).convertedJSONResult
        } catch (exception: Exception) {
            PdfLog.e(LOG_TAG, exception, "Creating a text block on page %d failed.", pageIndex)
            return null
        }
        // Only the first handler registered for that page starts editing. With none, the block is
        // still created and returned.
        activePageModeHandlers.firstOrNull { it.pageIndex == pageIndex }?.startEditing(textBlock)
        return textBlock
    }

    /**
     * The block receiving the inserted reference is marked modified; the source block is not.
     */
    override fun insertContentRef(
        textBlock: TextBlock,
        insertAt: Int?,
        srcTextBlockId: UUID,
        srcVersion: Int,
        srcRange: ClusterRange?,
    ): ContentEditingResult<UpdateInfo> =
        execute(InsertContentRef(textBlock, getPageSize(textBlock.pageIndex), insertAt, srcTextBlockId, srcVersion, srcRange))
            .also { markModified(textBlock) }

    /**
     * Served from the lazily fetched list.
     */
    override fun getFaceList(): List<FaceListEntry> = faces

    /**
     * Writes every changed text block into the document, then saves the document to its sources.
     */
    override fun saveToDocument(): ContentEditingResult<Unit> {
        // Null path and ids ask the native editor to write all changes into the document itself.
        val result = execute(SaveToDocument(null, null))
        // Each page with changed blocks has its text cache cleared once; blocks on pages 2, 2 and
        // 5 clear pages 2 and 5. If the native save throws, this and the clearing below are
        // skipped.
        modifiedTextBlocks.values.map { it.pageIndex }.distinct().forEach { document.getPdfPage(it).clearTextCache() }
        modifiedTextBlocks.clear()
        // A read-only document still gets the content written and the map cleared, but it is not
        // saved to its sources.
        if (!document.isReadOnly) {
            document.save(document.getDefaultDocumentSaveOptions(false))
        }
        return result
    }

    /**
     * Writes only the given blocks to the path and unmarks just those. The document's own pages,
     * caches and sources are not touched.
     */
    override fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit> =
        execute(SaveToDocument(path, textBlocks.map { it.id })).also { textBlocks.forEach { modifiedTextBlocks.remove(it.id) } }

    private companion object {
        /**
         * Tag for the refusal and creation-failure log entries.
         */
        const val LOG_TAG = "PSPDFKit.ContentEditing"
    }
}
