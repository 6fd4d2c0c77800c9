package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener used in drag and drop of pages inside recycler view.
 */
public interface ThumbnailGridDragAndDropListener {
    /**
     * Called when a {@link RecyclerView.ViewHolder} is picked up by the thumbnail grid drag and drop.
     * A pick starts a drag and drop which ends with {@link #onPageDropped(RecyclerView.ViewHolder)}.
     */
    void onPagePicked(@NonNull final RecyclerView.ViewHolder pickedPageHolder);

    /**
     * Called when a drop occurs in the thumbnail grid drag and drop.
     */
    void onPageDropped(@NonNull final RecyclerView.ViewHolder droppedViewHolder);

    /**
     * Called when a picked view holder is dragged over another page and the page is moved to new index.
     */
    void onPageMoved(@NonNull final RecyclerView.ViewHolder movedViewHolder, @NonNull final RecyclerView.ViewHolder targetViewHolder);
}
