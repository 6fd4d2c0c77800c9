package com.pspdfkit.internal.undo;

/**
 * The base interface for any user action that should be undoable by the undo engine.
 * <p>
 * Aside from notifying the undo infrastructure, this class shouldn't do anything, as the
 * actual processing of undoing this edit will be left to the {@link UndoExecutor} implementation.
 * <p>Implementations should provide Edit classes which encapsulate state that they wish to undo.
 */
public interface Edit {
}
