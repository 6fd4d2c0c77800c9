/*
 * Connects a document info view to its model. subscribe fills the view either from saved state or
 * from an asynchronous model load. The edit button moves the view into or out of editing mode, and
 * leaving it applies every item to the model and saves. Registered mode-change listeners can veto
 * either transition. The view is held only between subscribe and unsubscribe, and
 * onToggleEditModeFabPressed and getState do nothing useful without it.
 */
package com.pspdfkit.internal.documentinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.documentinfo.mvp.DocumentInfoContract;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class DocumentInfoPresenter implements DocumentInfoContract.Presenter {

    @Nullable
    private DocumentInfoContract.View view;
    @NonNull
    private final DocumentInfoContract.Model model;

    // The list of the listeners waiting for events about editing mode.
    @NonNull
    private final ListenerCollection<OnDocumentInfoViewModeChangeListener> listeners = new ListenerCollection<>();

    @Nullable
    private Disposable itemsLoadingDisposable;

    public DocumentInfoPresenter(@NonNull DocumentInfoContract.Model model) {
        this.model = model;
    }

    @Override
    public void subscribe(@NonNull DocumentInfoContract.View view) {
        subscribe(view, null);
    }

    @Override
    public void subscribe(@NonNull DocumentInfoContract.View view, @Nullable DocumentInfoContract.State state) {
        this.view = view;
        // A load started for an earlier view is disposed first, so its late result cannot reach
        // the newly attached view.
        if (itemsLoadingDisposable != null) {
            itemsLoadingDisposable.dispose();
            itemsLoadingDisposable = null;
        }
        // Restored state is shown at once without reloading from the model, which keeps any edits
        // the state carries.
        if (state != null) {
            view.setItems(state.getItems());
        } else {
            itemsLoadingDisposable = model.provideItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(view::setItems);
        }
        // Runs on both paths, so each subscribe sets editing from the document's current read-only
        // flag.
        view.setEditingEnabled(!model.isDocumentReadOnly());
    }

    @Override
    public void unsubscribe() {
        // The helper's return value replaces the field. Clearing the view makes isSubscribed
        // return false.
        itemsLoadingDisposable = RxJavaUtils.safelyDispose(itemsLoadingDisposable);
        view = null;
    }

    @Override
    public boolean isSubscribed() {
        return view != null;
    }

    @Nullable
    @Override
    public DocumentInfoContract.State getState() {
        // A snapshot of the view's current items, including edits not yet applied. It is null when
        // no view is attached.
        return view != null ? new DocumentInfoState(view.getItems()) : null;
    }

    @Override
    public void onToggleEditModeFabPressed() {
        if (view == null) {
            return;
        }
        // Toggle edit mode.
        if (view.isInEditingMode()) {
            // The first listener that returns true cancels the exit. Later listeners are not
            // asked, nothing is applied or saved, and the view stays in editing mode.
            if (!listeners.isEmpty()) {
                for (OnDocumentInfoViewModeChangeListener listener : listeners) {
                    if (listener.onDocumentInfoViewEditingModeExit()) {
                        return;
                    }
                }
            }
            // Every item of every group goes to the model, which ignores types it does not edit.
            // saveChanges runs after all items are applied, so one save covers all edits.
            List<DocumentInfoGroup> groups = view.getItems();
            for (DocumentInfoGroup documentInfoGroup : groups) {
                for (DocumentInfoItem documentInfoItem : documentInfoGroup.getItems()) {
                    model.applyItemChanges(documentInfoItem);
                }
            }
            model.saveChanges();
            view.exitEditingMode();
        } else {
            if (!listeners.isEmpty()) {
                for (OnDocumentInfoViewModeChangeListener listener : listeners) {
                    // As on exit, a true return stops the remaining listeners and keeps the view
                    // out of editing mode.
                    if (listener.onDocumentInfoViewEditingModeEnter()) {
                        return;
                    }
                }
            }
            view.enterEditingMode();
        }
    }

    @Override
    public void addOnDocumentInfoViewModeChangeListener(@NonNull OnDocumentInfoViewModeChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnDocumentInfoViewModeChangeListener(@NonNull OnDocumentInfoViewModeChangeListener listener) {
        listeners.remove(listener);
    }

}
