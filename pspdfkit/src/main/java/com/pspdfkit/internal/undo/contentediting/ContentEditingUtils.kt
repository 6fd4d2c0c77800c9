/*
 * Builds an UndoData for a text block by collecting its update info's version, selection and
 * cursor.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo

internal fun TextBlock.getUndoData(): UndoData = updateInfo.getUndoData()

internal fun UpdateInfo.getUndoData() = UndoData(version, selection, cursor)
