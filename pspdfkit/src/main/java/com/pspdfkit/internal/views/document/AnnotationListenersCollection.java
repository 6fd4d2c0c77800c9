/*
 * Keeps one listener collection per annotation event kind and fans each notify call out to every
 * listener registered for it, checking first that the call is made on the UI thread. It also acts
 * as a single proxy listener on the current document's annotation provider. setDocument and the
 * change callback of the updated-listener collection keep this object registered with that
 * provider only while at least one updated listener exists. Provider callbacks are forwarded by
 * passing the loop to threading.runOnTheMainThread instead of checking the thread. The add and
 * remove methods only touch the matching collection, and clear empties all six.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotation listeners that handle adding / removing on lists and dispatching as well.
 */
public class AnnotationListenersCollection
        implements AnnotationEventDispatcher, AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Selected listeners serve three notify methods: single selection, selection finished, and the
     * prepare step, which can veto a selection.
     */
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationSelectedListener> annotationSelectedListeners =
            new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationDeselectedListener> annotationDeselectedListeners =
            new ListenerCollection<>();
    /**
     * Creation-mode listeners receive the entered, changed and exited events, while settings
     * changes go to the separate collection below.
     */
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeChangeListener>
            annotationCreationModeChangeListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>
            annotationCreationModeSettingsChangeListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationEditingModeChangeListener>
            annotationEditingModeChangeListeners = new ListenerCollection<>();

    /**
     * The lambda given to this collection calls onAnnotationUpdatedListenersChanged, so
     * registration with the document's provider can follow whether this collection holds any
     * listeners.
     */
    @NonNull
    private final ListenerCollection<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners =
            new ListenerCollection<>(collection -> onAnnotationUpdatedListenersChanged());
    /**
     * Used both to check UI-thread use in the notify methods and to move provider callbacks onto
     * the main thread.
     */
    @NonNull private final Threading threading;
    /**
     * Null until setDocument is first called, and while it is null no provider registration is
     * made.
     */
    @Nullable private PdfDocument document;

    public AnnotationListenersCollection(@NonNull Threading threading) {
        this.threading = threading;
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        annotationSelectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        annotationSelectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        annotationDeselectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(
            @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        annotationDeselectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        annotationCreationModeChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        annotationCreationModeChangeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationCreationModeSettingsChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationCreationModeSettingsChangeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        annotationEditingModeChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        annotationEditingModeChangeListeners.remove(listener);
    }

    /**
     * Each notify method calls ensureUiThread before iterating, so the threading check runs before
     * any listener is invoked.
     */
    @Override
    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            listener.onAnnotationSelected(annotation, annotationCreated);
        }
    }

    @Override
    public void notifyAnnotationSelectionFinished(
            @NonNull List<Annotation> annotations, boolean annotationCreated) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            listener.onAnnotationSelectionFinished(annotations, annotationCreated);
        }
    }

    @Override
    public void notifyAnnotationDeselected(
            @NonNull Annotation annotation, boolean reselected) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationDeselectedListener listener : annotationDeselectedListeners) {
            listener.onAnnotationDeselected(annotation, reselected);
        }
    }

    @Override
    public void notifyAnnotationCreationModeEntered(
            @NonNull AnnotationCreationController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener :
                annotationCreationModeChangeListeners) {
            listener.onEnterAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyAnnotationCreationModeChanged(
            @NonNull AnnotationCreationController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener :
                annotationCreationModeChangeListeners) {
            listener.onChangeAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyAnnotationCreationModeExited(
            @NonNull AnnotationCreationController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener :
                annotationCreationModeChangeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyAnnotationCreationModeSettingsChanged(
            @NonNull AnnotationCreationController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener :
                annotationCreationModeSettingsChangeListeners) {
            listener.onAnnotationCreationModeSettingsChange(controller);
        }
    }

    @Override
    public void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onEnterAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onExitAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onChangeAnnotationEditingMode(controller);
        }
    }

    /**
     * Asks each selected listener, in iteration order, whether the selection may go ahead, and the
     * first false stops the loop. For example, with three listeners where the second returns
     * false, the third is never asked and the result is false. With no listeners the loop never
     * runs and the result is true, so selection is allowed by default.
     */
    @Override
    public boolean notifyPrepareAnnotationSelection(
            @NonNull AnnotationSelectionController controller,
            @NonNull Annotation annotation,
            boolean annotationCreated) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            if (!listener.onPrepareAnnotationSelection(controller, annotation, annotationCreated)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each getter copies the current contents into a new ArrayList, so callers can change the
     * returned list without altering the registered listeners.
     */
    public List<AnnotationManager.OnAnnotationSelectedListener> getAnnotationSelectedListeners() {
        return new ArrayList<>(annotationSelectedListeners.get());
    }

    public List<AnnotationManager.OnAnnotationDeselectedListener> getAnnotationDeselectedListeners() {
        return new ArrayList<>(annotationDeselectedListeners.get());
    }

    public List<AnnotationProvider.OnAnnotationUpdatedListener> getAnnotationUpdatedListeners() {
        return new ArrayList<>(annotationUpdatedListeners.get());
    }

    /**
     * The message is handed to threading, which decides what happens when the call comes from
     * another thread.
     */
    private void ensureUiThread() {
        threading.ensureUiThread("Annotation listeners touched on non ui thread.");
    }

    /**
     * Unhooks this object from the previous document's provider only when the document actually
     * changes. If the same document is passed again, the existing registration is left for
     * onAnnotationUpdatedListenersChanged to handle. That call then adds or removes the
     * registration on the new document depending on whether any updated listeners exist, so
     * listeners added before a document was set start receiving events at this point.
     */
    public void setDocument(@NonNull PdfDocument document) {
        if (this.document != null && this.document != document) {
            this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        }
        this.document = document;

        onAnnotationUpdatedListenersChanged();
    }

    /**
     * Example: with two updated listeners, this object is registered with the provider. After both
     * are removed the collection is empty, the registration is removed, and provider events stop
     * reaching this class.
     */
    private void onAnnotationUpdatedListenersChanged() {
        if (document == null) {
            return;
        }
        if (annotationUpdatedListeners.isEmpty()) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        } else {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
        }
    }

    /**
     * The runnable captures the annotation, but it reads annotationUpdatedListeners when it runs,
     * not when the provider callback arrived.
     */
    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {
        threading.runOnTheMainThread(
                () -> {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationCreated(annotation);
                    }
                });
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        threading.runOnTheMainThread(
                () -> {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationUpdated(annotation);
                    }
                });
    }

    @Override
    public void onAnnotationRemoved(@NonNull final Annotation annotation) {
        threading.runOnTheMainThread(
                () -> {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationRemoved(annotation);
                    }
                });
    }

    /**
     * pageIndex and both order lists are captured as they are and handed unchanged to every
     * updated listener.
     */
    @Override
    public void onAnnotationZOrderChanged(
            final int pageIndex,
            @NonNull final List<Annotation> oldOrder,
            @NonNull final List<Annotation> newOrder) {
        threading.runOnTheMainThread(
                () -> {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
                    }
                });
    }

    /**
     * Only the listener collections are emptied, and the document reference stays as it was.
     */
    public void clear() {
        annotationUpdatedListeners.clear();
        annotationCreationModeChangeListeners.clear();
        annotationCreationModeSettingsChangeListeners.clear();
        annotationEditingModeChangeListeners.clear();
        annotationSelectedListeners.clear();
        annotationDeselectedListeners.clear();
    }
}
