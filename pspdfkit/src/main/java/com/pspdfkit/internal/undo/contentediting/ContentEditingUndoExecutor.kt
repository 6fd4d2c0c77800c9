/*
 * Shared base for content editing undo executors that always reports every edit as undoable and
 * redoable, leaving subclasses to implement performUndo and performRedo.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.BaseUndoExecutor

/**
 * [UndoExecutor] that performs Content Editing modifications.
 *
 */
internal abstract class ContentEditingUndoExecutor<T : ContentEditingEdit>(
    editClass: Class<T>,
    listener: BaseUndoExecutor.UndoExecutorListener<in T>?
) : BaseUndoExecutor<T>(editClass, listener) {

    override fun canUndo(edit: T) = true

    override fun canRedo(edit: T) = true
}
