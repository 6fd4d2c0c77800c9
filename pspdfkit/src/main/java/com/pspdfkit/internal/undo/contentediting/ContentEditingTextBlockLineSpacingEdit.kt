package com.pspdfkit.internal.undo.contentediting

import java.util.UUID

/**
 * A change of the line spacing factor of a text block from [oldLineSpacing] to [newLineSpacing].
 */
internal class ContentEditingTextBlockLineSpacingEdit(
    pageIndex: Int,
    textBlockId: UUID,
    val oldLineSpacing: Float,
    val newLineSpacing: Float
) : ContentEditingEdit(pageIndex, textBlockId)
