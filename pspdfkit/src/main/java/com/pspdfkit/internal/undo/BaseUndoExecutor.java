package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * An UndoExecutor base implementation that will handle verification and delegate undo()/redo() logic to child classes.
 *
 * @param <T> The type parameter of the Edit class that is handled by this class.
 */
public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {

    @NonNull private final Class<T> editClass;
    @Nullable private final UndoExecutorListener<? super T> listener;

    /**
     * Child classes should implement this method to execute the actual undo action.
     */
    protected abstract void performUndo(@NonNull final T edit) throws UndoEditFailedException;

    /**
     * Child classes should implement this method to execute the actual redo action.
     */
    protected abstract void performRedo(@NonNull final T edit) throws RedoEditFailedException;

    protected BaseUndoExecutor(final Class<T> editClass) {
        this(editClass, null);
    }

    /**
     * The edit class is required because the registry keys executors by it; the listener may be
     * null, in which case no notifications are sent.
     */
    protected BaseUndoExecutor(@NonNull final Class<T> editClass, @Nullable final UndoExecutorListener<? super T> listener) {
        Preconditions.requireArgumentNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    @Override
    public final void undo(@NonNull final T edit) throws UndoEditFailedException {
        // The listener is notified only after a successful undo; if performUndo throws, the
        // exception propagates and no notification is posted.
        performUndo(edit);
        notifyListeners(edit);
    }

    @Override
    public final void redo(@NonNull final T edit) throws RedoEditFailedException {
        performRedo(edit);
        notifyListeners(edit);
    }

    @Override
    @NonNull
    public final Class<T> getEditClass() {
        return editClass;
    }

    /**
     * Delivery is posted to the main thread, so it may run after undo() or redo() has already
     * returned, and callers cannot rely on the listener having run.
     */
    private void notifyListeners(final T edit) {
        if (listener == null) {
            return;
        }

        Observable.just(listener)
                .observeOn(AndroidSchedulers.mainThread()) // Ensure that the listener is executed on Main thread.
                .subscribe(currentListener -> {
                    // Exceptions from the listener are logged and swallowed so a faulty listener
                    // cannot break the Rx stream or surface as an undo/redo failure.
                    try {
                        currentListener.onUndoRedo(this, edit);
                    } catch (Exception ex) {
                        PdfLog.e("PSPDFKit.UndoRedo", ex, "UndoExecutorListener listener threw unexpected exception");
                    }
                });
    }

    /**
     * Monitor for undo() / redo() events on an UndoExecutor.
     */
    public interface UndoExecutorListener<T extends Edit> {

        /**
         * Called when undo() or redo() has been called on an UndoExecutor.
         * This method will be called on the main thread.
         *
         * @param undoExecutor The UndoExecutor that executed the action.
         * @param edit The Edit that was executed.
         */
        void onUndoRedo(BaseUndoExecutor<? extends T> undoExecutor, T edit);
    }
}
