package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Undoes and redoes a CompoundEdit by delegating each child edit to the executor registered for
 * its class.
 */
public class CompoundEditUndoExecutor extends BaseUndoExecutor<CompoundEdit> {

    private final UndoExecutorRegistry registry;

    /**
     * Creates a new executor that will track changes to one or more related Edits in a single undo.
     *
     * @param registry The registry to use to obtain nested edit executors.
     */
    public CompoundEditUndoExecutor(final UndoExecutorRegistry registry) {
        super(CompoundEdit.class);
        this.registry = registry;
    }

    @Override
    public boolean canUndo(@NonNull CompoundEdit edit) {
        // An empty compound edit is reported as neither undoable nor redoable.
        if (!edit.getEdits().isEmpty()) {
            // As we are undoing the edits in the compound edit from the end to the start,
            // assess the ability to undo last edit in the nested edits.
            final Edit childEdit = edit.getEdits().get(edit.getEdits().size() - 1);
            // Only the child processed first is checked; the remaining children are assumed to
            // follow, so a later child failing still throws mid-sequence.
            final UndoExecutor<? super Edit> executor = registry.retrieveExecutor(childEdit);
            return executor != null && executor.canUndo(childEdit);
        } else {
            return false;
        }
    }

    @Override
    public boolean canRedo(@NonNull CompoundEdit edit) {
        if (!edit.getEdits().isEmpty()) {
            // As we are redoing the edits in the compound edit from the start to the end,
            // assess the ability to redo the first edit in the nested edits.
            final Edit childEdit = edit.getEdits().get(0);
            final UndoExecutor<? super Edit> executor = registry.retrieveExecutor(childEdit);
            return executor != null && executor.canRedo(childEdit);
        } else {
            return false;
        }
    }

    @Override
    public void performUndo(@NonNull CompoundEdit edit) throws UndoEditFailedException {
        // Undo children starting from the last.
        for (int i = edit.getEdits().size() - 1; i >= 0; --i) {
            // If a child fails, the exception propagates and the children already undone stay
            // undone; there is no rollback.
            final Edit childEdit = edit.getEdits().get(i);
            final UndoExecutor<? super Edit> executor = registry.retrieveExecutor(childEdit);
            executor.undo(childEdit);
        }
    }

    @Override
    public void performRedo(@NonNull CompoundEdit edit) throws RedoEditFailedException {
        // Redo children starting from the first.
        for (final Edit childEdit : edit.getEdits()) {
            final UndoExecutor<? super Edit> executor = registry.retrieveExecutor(childEdit);
            executor.redo(childEdit);
        }
    }
}
