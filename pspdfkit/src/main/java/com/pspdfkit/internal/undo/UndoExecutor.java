package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Interface to be implemented by objects that will be registered for undoing and redoing things or in some cases act as factories for
 * objects that can perform those operations.
 */
public interface UndoExecutor<E extends Edit> {

    /**
     * Check if this Edit can be undone.
     *
     * @param edit An instance of the Edit that represents the action that should be undone.
     * @return {@code true} if an Edit can be undone.
     */
    boolean canUndo(@NonNull final E edit);

    /**
     * Check if this Edit can be redone.
     *
     * @param edit An instance of the Edit that represents the action that should be redone.
     * @return {@code true} if an Edit can be redone.
     */
    boolean canRedo(@NonNull final E edit);

    /**
     * Undo the changes represented by this Edit.
     *
     * @param edit An instance of the Edit that was used to describe the action to undo.
     * @throws UndoEditFailedException if this Edit can't be undone.
     */
    void undo(@NonNull final E edit) throws UndoEditFailedException;

    /**
     * Redo the changes represented by this Edit.
     *
     * @param edit An instance of the Edit that was used to describe the action to redo.
     * @throws RedoEditFailedException if this Edit can't be redone.
     */
    void redo(@NonNull final E edit) throws RedoEditFailedException;

    /**
     * Get the actual Class object that is assigned to the Edit type that is handled by this UndoExecutor.
     *
     * @return The Class handled by this UndoExecutor.
     */
    Class<? extends Edit> getEditClass();

    /**
     * Whether this executor can also handle the given subclass of its edit class.
     */
    default <T extends E> boolean canHandleDerivedEditClass(@NonNull Class<T> derived) {
        // Defaults to false, so the registry's superclass lookup never picks this executor for a
        // subclass unless an implementation opts in.
        return false;
    }
}
