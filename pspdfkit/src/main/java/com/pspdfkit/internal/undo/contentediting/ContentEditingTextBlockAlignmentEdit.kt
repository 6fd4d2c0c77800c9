package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Alignment
import java.util.UUID

/**
 * A change of the alignment of a text block from [oldAlignment] to [newAlignment].
 */
internal class ContentEditingTextBlockAlignmentEdit(
    pageIndex: Int,
    textBlockId: UUID,
    val oldAlignment: Alignment,
    val newAlignment: Alignment
) : ContentEditingEdit(pageIndex, textBlockId)
