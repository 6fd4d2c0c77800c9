/*
 * Declares the document info screen as model-view-presenter interfaces: a Model that supplies info
 * groups asynchronously and writes item edits back, a View that shows them, a Presenter that links
 * the two, and a State the presenter hands out for saving. The View also declares every Adapter
 * operation, so a view implementation can pass list and mode calls straight on to an adapter with
 * the same methods.
 */
package com.pspdfkit.internal.documentinfo.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.mvp.BaseModel;
import com.pspdfkit.internal.mvp.BaseState;
import com.pspdfkit.internal.mvp.BaseStatefulPresenter;
import com.pspdfkit.internal.mvp.BaseView;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface DocumentInfoContract {

    /**
     * List and editing-mode operations shared by the view and the adapter that actually holds the
     * groups.
     */
    interface Adapter {
        void setItems(@NonNull final List<DocumentInfoGroup> groups);

        @NonNull
        List<DocumentInfoGroup> getItems();

        void addItem(@NonNull final DocumentInfoGroup infoGroup);

        void addItem(final int position, @NonNull final DocumentInfoGroup infoGroup);

        void removeItem(@NonNull final DocumentInfoGroup infoGroup);

        void enterEditingMode();

        void exitEditingMode();

        boolean isInEditingMode();
    }

    interface View extends BaseView, Adapter {

        void setPresenter(@Nullable final Presenter presenter);

        void setEditingEnabled(final boolean isEditingEnabled);

        void refreshView();
    }

    /**
     * Bound to View and State through BaseStatefulPresenter; it receives the edit button press and
     * keeps listeners for view mode changes.
     */
    interface Presenter extends BaseStatefulPresenter<View, State> {

        void onToggleEditModeFabPressed();

        void addOnDocumentInfoViewModeChangeListener(@NonNull final OnDocumentInfoViewModeChangeListener listener);

        void removeOnDocumentInfoViewModeChangeListener(@NonNull final OnDocumentInfoViewModeChangeListener listener);
    }

    interface State extends BaseState {
        List<DocumentInfoGroup> getItems();
    }

    interface Model extends BaseModel {

        /**
         * A Single emits one result or one error, so the groups arrive once, asynchronously, when
         * subscribed.
         */
        @NonNull
        Single<List<DocumentInfoGroup>> provideItems();

        void applyItemChanges(@NonNull final DocumentInfoItem item);

        boolean isDocumentReadOnly();

        void saveChanges();

        void addOnDocumentInfoViewSaveListener(@NonNull final OnDocumentInfoViewSaveListener listener);

        void removeOnDocumentInfoViewSaveListener(@NonNull final OnDocumentInfoViewSaveListener listener);
    }
}
