package com.pspdfkit.internal.views.document.editor;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A default view holder for the {@link ThumbnailGridRecyclerView}.
 */
public class ThumbnailGridItemViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {

    /** Bitmap of the page shown by this view holder. */
    @Nullable
    public Bitmap pageBitmap;

    /** A reference to a rendering/updating job for this view holder. */
    @Nullable
    public Disposable disposable;

    /** A listener that is notified about actions on this view holder. */
    @Nullable
    private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;

    @NonNull
    private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;

    /**
     * Selectable means taps toggle selection instead of opening the page.
     */
    private boolean isSelectable = false;

    public ThumbnailGridItemViewHolder(
        @NonNull final View view,
        @Nullable final ThumbnailGridRecyclerView.Listener thumbnailGridListener,
        @NonNull final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager
    ) {
        super(view);

        this.thumbnailGridListener = thumbnailGridListener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public boolean isActivated() {
        return getDocumentEditorPageView().isActivated();
    }

    public void setActivated(boolean activated) {
        getDocumentEditorPageView().setActivated(activated);
    }

    private boolean isSelectable() {
        return isSelectable;
    }

    /**
     * The view is only refreshed when the value actually changes, so repeated calls cost nothing.
     */
    public void setSelectable(boolean selectable) {
        final boolean changed = isSelectable != selectable;
        isSelectable = selectable;
        if (changed) {
            refreshSelectableState();
        }
    }

    private void refreshSelectableState() {
        getDocumentEditorPageView().refreshSelectableState(isSelectable);
    }

    @Override
    protected void onViewHolderBindDirty() {
        // Lets the selection manager refresh its state for this holder once it is marked dirty for
        // rebinding.
        thumbnailGridPageSelectionManager.onViewHolderDirty(this);
    }

    /**
     * The cast assumes the item view is always a ThumbnailGridItemView.
     */
    public ThumbnailGridItemView getDocumentEditorPageView() {
        return (ThumbnailGridItemView) itemView;
    }

    /** Called when the item attached to this view holder starts being dragged. */
    public void onItemStartDragging() {
        // Raises the item while dragging; onItemStopDragging subtracts the same 6, so the calls
        // must come in pairs or the elevation drifts.
        itemView.setElevation(itemView.getElevation() + 6f);
        getDocumentEditorPageView().onItemStartDragging();
        if (thumbnailGridListener != null) {
            thumbnailGridListener.onStartDraggingPages();
        }

        // The selection manager is told last, after the view and listener have reacted to the drag
        // start.
        thumbnailGridPageSelectionManager.onPageDragging(true);
    }

    /** Called when the item attached to this view holder stops being dragged. */
    public void onItemStopDragging() {
        itemView.setElevation(itemView.getElevation() - 6f);
        getDocumentEditorPageView().onItemStopDragging();
        if (thumbnailGridListener != null) {
            thumbnailGridListener.onStopDraggingPages();
        }

        thumbnailGridPageSelectionManager.onPageDragging(false);
    }

    @Override
    public void onClick(View v) {
        if (isSelectable()) {
            thumbnailGridPageSelectionManager.toggleSelection(this);

            if (thumbnailGridListener != null) {
                thumbnailGridListener.onPageSelectionStateChanged();
            }
        } else if (thumbnailGridListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            // The binding adapter position is NO_POSITION while the holder is being rebound or
            // removed; such a click is dropped.
            thumbnailGridListener.onPageClick(getBindingAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!isSelectable && thumbnailGridListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            thumbnailGridListener.onPageLongClick(getBindingAdapterPosition());
        }
        // Always consumes the long click, even when selectable, so no click follows it.
        return true;
    }
}
