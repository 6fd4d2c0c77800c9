/*
 * Holds a text state's version number plus a selection and a cursor, either of which may be null.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Cursor
import com.pspdfkit.internal.contentediting.models.SelectionInfo

internal class UndoData(
    val version: UInt,
    val selectionInfo: SelectionInfo?,
    val cursor: Cursor?
)
