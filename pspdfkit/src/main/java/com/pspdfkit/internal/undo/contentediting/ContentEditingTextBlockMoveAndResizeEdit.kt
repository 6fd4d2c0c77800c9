package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Vec2
import java.util.UUID

/**
 * A move and/or resize of a text block: the anchors and widths before and after it. A null value
 * means that part did not change.
 */
internal class ContentEditingTextBlockMoveAndResizeEdit(
    pageIndex: Int,
    textBlockId: UUID,
    private val oldAnchor: Vec2?,
    private val newAnchor: Vec2?,
    private val oldWidth: Float?,
    private val newWidth: Float?
) : ContentEditingEdit(pageIndex, textBlockId) {

    fun getAnchor(isUndo: Boolean): Vec2? = if (isUndo) oldAnchor else newAnchor

    fun getSize(isUndo: Boolean): Float? = if (isUndo) oldWidth else newWidth
}
