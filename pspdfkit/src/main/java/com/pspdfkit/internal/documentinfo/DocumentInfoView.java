/*
 * Hosts the document info screen as a RelativeLayout holding a list of info groups and a floating
 * button that toggles editing. The view is the passive side of DocumentInfoContract: list
 * operations and editing-mode changes are handed straight to a DocumentInfoAdapter, while button
 * clicks are forwarded to the attached presenter. Presenter state survives configuration changes
 * by being written into a SavedState parcel and, after restore, handed to the presenter passed to
 * setPresenter. Theme data from applyTheme is kept so the button can be recolored and re-iconed
 * whenever editing mode changes.
 */
package com.pspdfkit.internal.documentinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration;
import com.pspdfkit.internal.documentinfo.mvp.DocumentInfoContract;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoAdapter;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.List;

public class DocumentInfoView extends RelativeLayout implements DocumentInfoContract.View {

    /**
     * Created once in init and not replaced in this class; every list and editing-mode call below
     * is delegated to it, so it holds the current groups and the current mode.
     */
    private DocumentInfoAdapter documentInfoAdapter;
    private ListView documentInfoListView;
    private FloatingActionButton editModeFab;

    /**
     * Null until setPresenter is called with a presenter; the button listener checks for null, so
     * clicks before then do nothing.
     */
    @Nullable
    private DocumentInfoContract.Presenter presenter;

    /**
     * Set only by onRestoreInstanceState and handed over in setPresenter; it is not cleared
     * afterwards, so a presenter attached later receives the same state again.
     */
    @Nullable
    private DocumentInfoContract.State restoredState = null;

    /**
     * Kept from applyTheme so updateEditFab can redraw the button after mode changes; while it is
     * null the button keeps the look defined by the layout.
     */
    @Nullable
    private OutlineViewThemeConfiguration themeConfiguration;

    public DocumentInfoView(Context context) {
        super(context);
        init(context);
    }

    public DocumentInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DocumentInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // The layout is inflated into this view itself, so the findViewById calls below find its
        // children.
        inflate(context, R.layout.pspdf__document_info_view, this);
        // Android only saves and restores state for views with an id, so without this
        // onSaveInstanceState and onRestoreInstanceState would not be called for this view.
        setId(R.id.pspdf__document_info_view);

        documentInfoAdapter = new DocumentInfoAdapter(context);
        documentInfoListView = findViewById(R.id.pspdf__document_info_list_view);
        documentInfoListView.setAdapter(documentInfoAdapter);

        editModeFab = findViewById(R.id.pspdf__document_info_edit_fab);
        // The click does not change the mode itself; it only tells the presenter, and nothing
        // happens if none is attached yet.
        editModeFab.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onToggleEditModeFabPressed();
            }
        });
    }

    public void applyTheme(@NonNull final OutlineViewThemeConfiguration themeConfiguration) {
        setBackgroundColor(themeConfiguration.backgroundColor);

        // Stored before updateEditFab so enterEditingMode and exitEditingMode can reuse the same
        // theme later.
        this.themeConfiguration = themeConfiguration;

        updateEditFab(getContext(), themeConfiguration);

        documentInfoAdapter.applyTheme(themeConfiguration);
    }

    private void updateEditFab(@NonNull Context context, @Nullable final OutlineViewThemeConfiguration themeConfiguration) {
        if (themeConfiguration == null) {
            return;
        }

        editModeFab.setBackgroundColor(themeConfiguration.documentInfoFabBackgroundColor);

        // The icon follows the adapter's current mode, done icon while editing and edit icon
        // otherwise, so this must run after the adapter's mode has been switched.
        Drawable fabIcon = ContextCompat.getDrawable(context, isInEditingMode() ? themeConfiguration.documentInfoFabDoneIcon : themeConfiguration.documentInfoFabEditIcon);
        editModeFab.setImageDrawable(ViewUtils.tintDrawable(fabIcon, themeConfiguration.documentInfoFabIconColor));
    }

    @Override
    public void setItems(@NonNull List<DocumentInfoGroup> groups) {
        documentInfoAdapter.setItems(groups);
    }

    @NonNull
    @Override
    public List<DocumentInfoGroup> getItems() {
        return documentInfoAdapter.getItems();
    }

    @Override
    public void addItem(@NonNull final DocumentInfoGroup infoGroup) {
        documentInfoAdapter.addItem(infoGroup);
    }

    @Override
    public void addItem(int position, @NonNull final DocumentInfoGroup infoGroup) {
        documentInfoAdapter.addItem(position, infoGroup);
    }

    @Override
    public void removeItem(@NonNull DocumentInfoGroup infoGroup) {
        documentInfoAdapter.removeItem(infoGroup);
    }

    @Override
    public void setEditingEnabled(boolean isEditingEnabled) {
        if (isEditingEnabled) {
            editModeFab.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button also takes no space in the layout.
            editModeFab.setVisibility(GONE);
        }
    }

    @Override
    public void refreshView() {
        documentInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void enterEditingMode() {
        // The adapter is switched first because updateEditFab reads isInEditingMode to pick the
        // icon; the list is then scrolled back to its first entry.
        documentInfoAdapter.enterEditingMode();

        documentInfoListView.smoothScrollToPosition(0);

        updateEditFab(getContext(), themeConfiguration);
    }

    @Override
    public void exitEditingMode() {
        documentInfoAdapter.exitEditingMode();

        // Closes the soft keyboard for this view, which may still be open from editing an entry.
        KeyboardUtils.hideKeyboard(this);

        updateEditFab(getContext(), themeConfiguration);
    }

    @Override
    public boolean isInEditingMode() {
        return documentInfoAdapter.isInEditingMode();
    }

    @Override
    public void setPresenter(@Nullable DocumentInfoContract.Presenter presenter) {
        // The old presenter is unsubscribed before a new one subscribes, so this method never
        // leaves two presenters attached; passing null only detaches.
        if (this.presenter != null) {
            this.presenter.unsubscribe();
            this.presenter = null;
        }
        if (presenter != null) {
            this.presenter = presenter;
            // restoredState is still null unless onRestoreInstanceState ran before this call.
            this.presenter.subscribe(this, restoredState);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only a DocumentInfoState can be put into SavedState; with no presenter or any other
        // state type, ss.state stays null and nothing is restored for the presenter.
        if (presenter != null) {
            final DocumentInfoContract.State state = presenter.getState();
            if (state instanceof DocumentInfoState) {
                ss.state = (DocumentInfoState) state;
            }
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A parcel not produced by this view's onSaveInstanceState goes straight to the superclass
        // unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        // The superclass must get back its own inner state, not the wrapper.
        super.onRestoreInstanceState(ss.getSuperState());
        restoredState = ss.state;
    }

    /**
     * Wraps the superclass view state together with the presenter's DocumentInfoState, which may
     * be null.
     */
    private static class SavedState extends BaseSavedState {
        DocumentInfoState state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then the
            // DocumentInfoState, loaded with that class's class loader.
            state = in.readParcelable(DocumentInfoState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(state, 0);
        }

        /**
         * Required by Parcelable so the framework can rebuild SavedState from a parcel through the
         * private Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
