package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.ExternalControlState
import java.util.UUID

/**
 * A change of text or character style made by the native content editor: undoing restores the
 * version of [undoData], redoing the one of [redoData], both with [externalControlState].
 */
internal class ContentEditingNativeChangeEdit(
    pageIndex: Int,
    textBlockId: UUID,
    val undoData: UndoData,
    val redoData: UndoData,
    val externalControlState: ExternalControlState
) : ContentEditingEdit(pageIndex, textBlockId)
