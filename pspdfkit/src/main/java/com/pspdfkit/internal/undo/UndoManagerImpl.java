/*
 * Keeps two stacks of edits and runs each one through the executor the registry holds for the
 * edit's class. A recorded edit is pushed on the undo stack and empties the redo stack. Undo and
 * redo apply the top edit through its executor, then move it to the other stack. bindToDocument
 * registers the executors that canUndo and canRedo look up, and it empties both stacks. Each
 * change of the history is reported to every registered listener.
 */
package com.pspdfkit.internal.undo;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.AnnotationAddRemoveUndoExecutor;
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyUndoExecutor;
import com.pspdfkit.internal.undo.annotations.AnnotationZIndexUndoExecutor;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.undo.measurementvalueconfiguration.MeasurementValueConfigurationUndoExecutor;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.OnUndoHistoryChangeListener;
import com.pspdfkit.undo.UndoManager;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The undo history of a fragment: recorded edits are undone and redone by the executor registered
 * for their class.
 */
public final class UndoManagerImpl implements UndoManager, OnEditRecordedListener {
    @NonNull private final UndoExecutorRegistry registry = new UndoExecutorRegistry();
    @NonNull private final Deque<Edit> undoStack = new ArrayDeque<>();
    @NonNull private final Deque<Edit> redoStack = new ArrayDeque<>();
    @NonNull private final List<OnUndoHistoryChangeListener> listeners = new CopyOnWriteArrayList<>();

    /** Registers the executors for the edits of a newly shown document and clears the history. */
    public void bindToDocument(@NonNull InternalPdfDocument document, @NonNull PdfFragment fragment) {
        // The three annotation executors get this same map, so an object number change recorded by
        // one is seen by the others.
        SparseIntArray objectNumberMap = new SparseIntArray();
        registry.putExecutor(new CompoundEditUndoExecutor(registry));
        registry.putExecutor(new AnnotationPropertyUndoExecutor(document.getAnnotationProvider(), objectNumberMap, fragment, null));
        registry.putExecutor(new AnnotationZIndexUndoExecutor(document.getAnnotationProvider(), objectNumberMap, null));
        registry.putExecutor(new AnnotationAddRemoveUndoExecutor(document.getAnnotationProvider(), objectNumberMap, null));
        registry.putExecutor(new MeasurementValueConfigurationUndoExecutor(fragment));
        undoStack.clear();
        redoStack.clear();
        notifyHistoryChanged();
    }

    @Override
    public void onEditRecorded(@NonNull Edit edit) {
        undoStack.push(edit);
        // A new edit starts a new branch of history, so edits that were undone before it can no
        // longer be redone.
        redoStack.clear();
        notifyHistoryChanged();
    }

    @Override
    public boolean canUndo() {
        Edit edit = undoStack.peek();
        // False when the top edit has no executor or its executor refuses, for example an added
        // annotation that is no longer on its page; undo then throws before anything is popped.
        return edit != null && executorFor(edit) != null && executorFor(edit).canUndo(edit);
    }

    @Override
    public boolean canRedo() {
        Edit edit = redoStack.peek();
        return edit != null && executorFor(edit) != null && executorFor(edit).canRedo(edit);
    }

    @Override
    public void undo() {
        if (!canUndo()) throw new UndoEditFailedException("There is no edit that can be undone.");
        // If the executor throws, the edit has already been popped and is not pushed to the redo
        // stack.
        Edit edit = undoStack.pop();
        executorFor(edit).undo(edit);
        redoStack.push(edit);
        notifyHistoryChanged();
    }

    @Override
    public void redo() {
        if (!canRedo()) throw new RedoEditFailedException("There is no edit that can be redone.");
        Edit edit = redoStack.pop();
        executorFor(edit).redo(edit);
        undoStack.push(edit);
        notifyHistoryChanged();
    }

    @Override
    public void addOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private UndoExecutor<Edit> executorFor(@NonNull Edit edit) {
        return (UndoExecutor<Edit>) registry.getExecutor(edit.getClass());
    }

    private void notifyHistoryChanged() {
        // The copy-on-write list lets a listener remove itself during notification without
        // breaking this loop.
        for (OnUndoHistoryChangeListener listener : listeners) listener.onUndoHistoryChanged(this);
    }
}
