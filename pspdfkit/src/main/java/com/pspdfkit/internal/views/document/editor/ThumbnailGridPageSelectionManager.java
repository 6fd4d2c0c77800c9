package com.pspdfkit.internal.views.document.editor;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.PdfLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbnailGridPageSelectionManager {

    private static final String LOG_TAG = "PSPDFKit.ThumbnailGrid";
    @NonNull private final ViewHolderTracker viewHolderTracker = new ViewHolderTracker();
    @NonNull private final HashSet<Integer> pageSelectionTracker = new HashSet<>();

    private int pendingHighlightIndex = -1;
    private boolean isPageSelectable;
    private boolean isDragging;
    @Nullable
    private ThumbnailGridRecyclerView.Listener thumbnailGridListener;

    void setThumbnailGridListener(@Nullable ThumbnailGridRecyclerView.Listener listener) {
        thumbnailGridListener = listener;
    }

    public void setPageSelectable(boolean selectable) {
        isPageSelectable = selectable;

        if (!isPageSelectable) {
            // If we disable selection mode, we also remove any selection.
            clearSelectedPages();
        } else {
            // Holders are refreshed so they show the selectable state and any stored selection.
            refreshAllViewHolders();
        }
    }

    void onPageDragging(boolean dragging) {
        isDragging = dragging;
    }

    void onPageMoved(int from, int to) {
        boolean fromSelected = pageSelectionTracker.contains(from);
        boolean toSelected = pageSelectionTracker.contains(to);

        // When both or neither index is selected, exchanging them would change nothing. Only the
        // membership of these two indices is exchanged; the pages between them keep their indices
        // in the set. For example, with {2}, moving 2 to 5 gives {5}.
        if (fromSelected == toSelected) {
            // There is no change with regards to the selection status, we can just leave the selection as is.
            return;
        }

        if (fromSelected) {
            pageSelectionTracker.remove(from);
            pageSelectionTracker.add(to);
        } else {
            pageSelectionTracker.remove(to);
            pageSelectionTracker.add(from);
        }
    }

    private void setSelected(@NonNull ThumbnailGridItemViewHolder viewHolder, boolean selected) {
        // Update the tracker.
        if (selected) {
            // The set is updated before the listener is called, so the listener sees the new
            // selection.
            pageSelectionTracker.add(viewHolder.getBindingAdapterPosition());
        } else {
            pageSelectionTracker.remove(viewHolder.getBindingAdapterPosition());
        }
        if (thumbnailGridListener != null) {
            thumbnailGridListener.onPageSelectionStateChanged();
        }
        // Update the view to reflect the new state.
        refreshViewHolder(viewHolder);
    }

    private boolean isPageSelected(int index) {
        return pageSelectionTracker.contains(index);
    }

    public void clearSelectedPages() {
        pageSelectionTracker.clear();
        refreshAllViewHolders();
        if (thumbnailGridListener != null) {
            thumbnailGridListener.onPageSelectionStateChanged();
        }
    }

    @NonNull
    public HashSet<Integer> getSelectedPages() {
        // The returned set is the live tracker, not a copy.
        return pageSelectionTracker;
    }

    public void setSelectedPages(Set<Integer> selectedPages) {
        clearSelectedPages();
        // Each index goes through the holder-based toggle, so it is selected only while selection
        // is enabled and a holder is tracked for that position; otherwise a warning is logged and
        // the index stays unselected.
        for (int pageIndex : selectedPages) {
            toggleSelection(pageIndex);
        }
    }

    public void onViewHolderDirty(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        // The holder is registered under its current position before its view is refreshed.
        viewHolderTracker.refresh(viewHolder);
        refreshViewHolder(viewHolder);
    }

    void toggleSelection(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        if (isPageSelectable) {
            // If selection for this page is active, we disable it.
            // Otherwise, we enable it.
            final boolean pageSelected = isPageSelected(viewHolder.getBindingAdapterPosition());
            setSelected(viewHolder, !pageSelected);
        }
    }

    void toggleSelection(int position) {
        final ThumbnailGridItemViewHolder viewHolder = viewHolderTracker.getViewHolderByAdapterPosition(position);
        if (viewHolder != null) {
            toggleSelection(viewHolder);
        } else {
            PdfLog.w(LOG_TAG, "Could not toggle selection for view holder at position " + position + " since no view holder for that position was known.");
        }
    }

    private void refreshAllViewHolders() {
        for (ThumbnailGridItemViewHolder viewHolder : viewHolderTracker.getAllViewHolders()) {
            refreshViewHolder(viewHolder);
        }
    }

    public void refreshViewHolder(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        // Selectability is applied before the position check, so holders without a valid position
        // still follow the current mode.
        viewHolder.setSelectable(isPageSelectable);
        if (viewHolder.getBindingAdapterPosition() < 0) {
            // View holders without a valid adapter position keep their activation state.
            return;
        }

        // While a page is being dragged, the activation state is left as is, so the dragged holder
        // keeps showing its selection until dragging ends and it is refreshed.
        if (!isDragging) {
            final boolean selected = pageSelectionTracker.contains(viewHolder.getBindingAdapterPosition());
            if (viewHolder.isActivated() != selected) {
                viewHolder.setActivated(selected);
            }
        }
    }

    void setSelectedPagesToRestore(@NonNull HashSet<Integer> restoreSelectedPagesState) {
        // Added to any current selection without clearing it, and without notifying the listener
        // or refreshing holders.
        pageSelectionTracker.addAll(restoreSelectedPagesState);
    }

    /**
     * We use this class to keep track of the various view holders displayed in the grid.
     * We use this information to allow an efficient way to check whether a page is activated.
     */
    private class ViewHolderTracker {
        // Keys are adapter positions, values are the view holders
        private final SparseArray<WeakReference<ThumbnailGridItemViewHolder>> viewHolderByAdapterPosition = new SparseArray<>();

        /**
         * Gets the currently active view holder for pages at the given adapter position.
         */
        @Nullable
        private ThumbnailGridItemViewHolder getViewHolderByAdapterPosition(int position) {
            final WeakReference<ThumbnailGridItemViewHolder> viewHolderWeakReference = viewHolderByAdapterPosition.get(position);

            if (viewHolderWeakReference == null) {
                return null;
            }

            final ThumbnailGridItemViewHolder pageViewHolder = viewHolderWeakReference.get();
            // A cleared reference or a holder rebound to another position counts as absent, and
            // the entry is removed so later lookups fail fast.
            if (pageViewHolder == null || pageViewHolder.getBindingAdapterPosition() != position) {
                // Because we are using weak references, the reference might have been already garbage-collected.
                // But also, the RecyclerView may have used this ViewHolder for a different index (the
                // RecyclerView may have optimized rendering and reshuffled some ViewHolders).
                viewHolderByAdapterPosition.remove(position);
                return null;
            }

            return pageViewHolder;
        }

        /**
         * Refreshes the tracking status by updating the given ViewHolder's current adapter position.
         */
        private void refresh(@NonNull ThumbnailGridItemViewHolder viewHolder) {
            // Keyed by the holder's current position, so a recycled holder overwrites the older
            // entry for that position; entries for positions it used to hold are only dropped
            // later, when looked up.
            viewHolderByAdapterPosition.put(viewHolder.getBindingAdapterPosition(), new WeakReference<>(viewHolder));
            // A pending highlight is applied once, to the first holder registered at that
            // position, and is then reset to -1 so later rebinds don't highlight again.
            if (pendingHighlightIndex != -1 && viewHolder.getBindingAdapterPosition() == pendingHighlightIndex) {
                viewHolder.getDocumentEditorPageView().setHighlighted(true);
                pendingHighlightIndex = -1;
            }
        }

        /**
         * Returns all valid view holders.
         */
        @NonNull
        private List<ThumbnailGridItemViewHolder> getAllViewHolders() {
            final int size = viewHolderByAdapterPosition.size();
            final List<ThumbnailGridItemViewHolder> pageViewHolders = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                int key = viewHolderByAdapterPosition.keyAt(i);
                // Only references that are no longer set are skipped; a holder now bound to
                // another position is still returned.
                final WeakReference<ThumbnailGridItemViewHolder> pageViewHolder = viewHolderByAdapterPosition.get(key);
                if (pageViewHolder != null) {
                    ThumbnailGridItemViewHolder holder = pageViewHolder.get();
                    if (holder != null) {
                        pageViewHolders.add(holder);
                    }
                }
            }
            return pageViewHolders;
        }
    }
}
