package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.Edit
import java.util.UUID

/**
 * An undoable change of the text block [textBlockId] on the page [pageIndex].
 */
internal abstract class ContentEditingEdit(val pageIndex: Int, val textBlockId: UUID) : Edit
