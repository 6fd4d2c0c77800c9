/*
 * Declares the undo and redo contract: ask whether a step is possible, perform it, and register or
 * unregister listeners for history changes.
 */
package com.pspdfkit.undo;

import androidx.annotation.NonNull;

/**
 * Undoes and redoes recorded edits.
 */
public interface UndoManager {

    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();

    void addOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener);

    void removeOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener);
}
