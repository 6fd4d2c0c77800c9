/*
 * Reverts or reapplies a text block's move and resize on one page by looking up the modified block
 * and then either handing the change to an active page handler or updating the block directly.
 * Undo and redo take the same path. They differ only in the isUndo flag, which selects which
 * anchor and size the edit returns.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/**
 * Undo executor that moves and resizes a [TextBlock].
 */
internal class ContentEditingTextBlockMoveAndResizeUndoExecutor(
    private val handler: ContentEditingSpecialModeHandler,
    listener: BaseUndoExecutor.UndoExecutorListener<in ContentEditingTextBlockMoveAndResizeEdit>? = null
) : ContentEditingUndoExecutor<ContentEditingTextBlockMoveAndResizeEdit>(
        ContentEditingTextBlockMoveAndResizeEdit::class.java,
        listener
    ) {

    /**
     * Undo and redo differ only in this flag, which the edit's getAnchor and getSize use to choose
     * the values to apply.
     */
    override fun performUndo(edit: ContentEditingTextBlockMoveAndResizeEdit) = edit.performUndoRedoOperation(true)

    override fun performRedo(edit: ContentEditingTextBlockMoveAndResizeEdit) = edit.performUndoRedoOperation(false)

    private fun ContentEditingTextBlockMoveAndResizeEdit.performUndoRedoOperation(isUndo: Boolean) {
        try {
            // If no modified block matches this page and id, the operation does nothing and does
            // not throw.
            val affectedTextBlock = handler.getModifiedTextBlock(pageIndex, textBlockId) ?: return

            // If a content editing handler is active for the edited page, let it handle the move and resize for us.
            handler.activePageModeHandlers
                .firstOrNull { it.pageIndex == pageIndex }
                ?.let { pageModeHandler ->
                    pageModeHandler.moveAndResizeTextBlock(affectedTextBlock, getAnchor(isUndo)?.asPointF, getSize(isUndo))
                    // Reselects the block so the page handler's selection follows it. The return
                    // skips the direct update below, so the change is not applied a second time.
                    pageModeHandler.setSelectedTextBlock(affectedTextBlock.id)
                    return
                }

            // With no active page handler, the block itself is updated. A null anchor or null size
            // leaves that property as it is.
            getAnchor(isUndo)?.let { anchor ->
                affectedTextBlock.moveAnchorTo(anchor)
            }

            getSize(isUndo)?.let { size ->
                val newUpdateInfo = handler.setWidth(affectedTextBlock, size).convertedJSONResult as UpdateInfo
                // The width change returns a converted JSON result that is stored back on the
                // block. A result that is not an UpdateInfo fails the cast and is wrapped below.
                affectedTextBlock.setNewUpdateInfo(newUpdateInfo, null)
            }
        } catch (exception: Exception) {
            // Any failure, including the cast above, is rethrown as UndoEditFailedException naming
            // the direction, with the original exception kept as its cause.
            throw UndoEditFailedException("Content Editing ${if (isUndo) "undo" else "redo"} operation failed", exception)
        }
    }
}
