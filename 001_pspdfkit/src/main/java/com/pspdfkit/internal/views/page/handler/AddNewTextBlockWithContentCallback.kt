package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.undoData

/**
 * Inserts text into a newly created text block. If [contentRef] is not null, tries to
 * use it to insert the content reference into a text block. If inserting content reference
 * failed, tries to insert the text as literal content instead.
 */
internal class AddNewTextBlockWithContentCallback(
    private val contentRef: ContentRef?,
    private val text: String,
    private val handler: ContentEditingModeHandler
) : (TextBlock) -> Unit {
    override fun invoke(textBlock: TextBlock) {
        // Captured before any insertion so the recorded undo step covers both the ref and text
        // attempts.
        val undoData = textBlock.undoData
        var dataInserted = false

        // First try refs, if provided. Then fall back to literal text.
        contentRef?.let {
            try {
                handler.handler.insertContentRef(textBlock, null, id = it.textBlockId, version = it.version, range = it.range)
                dataInserted = true
            } catch (pspdfkitException: PSPDFKitException) {
                dataInserted = false
            }
        }

        // Empty text is skipped, so a failed ref with no text leaves the block empty.
        if (!dataInserted && text.isNotEmpty()) {
            handler.handler.insertText(textBlock, text)
        }

        // Runs even when nothing was inserted, so an undo entry is always recorded.
        handler.recordNativeChangeUndoRedoForTextBlock(textBlock, undoData)
    }
}
