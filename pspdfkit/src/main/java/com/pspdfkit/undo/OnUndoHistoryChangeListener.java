package com.pspdfkit.undo;

import androidx.annotation.NonNull;

/**
 * Notified when the undo or redo history of an {@link UndoManager} changes.
 */
public interface OnUndoHistoryChangeListener {

    void onUndoHistoryChanged(@NonNull UndoManager undoManager);
}
