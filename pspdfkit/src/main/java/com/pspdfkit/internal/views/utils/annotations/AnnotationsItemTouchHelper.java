/*
 * Drives drag-to-reorder for annotation rows in a RecyclerView. Only rows of view type 1 can be
 * long-press dragged, only up or down, only while editing is on and only where the listener's
 * canBeDragged allows it; rows are never swiped. onMove rejects any move that would cross a row of
 * another type and reports accepted moves to the listener. onChildDraw clamps the dragged row's
 * drawn offset so it cannot visually leave its run of same-type neighbours.
 */
package com.pspdfkit.internal.views.utils.annotations;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Allows re-ordering of annotation items in adapter.
 * Long-Press to move and drag items.
 */
public class AnnotationsItemTouchHelper extends ItemTouchHelper.Callback {

    public interface DragDropListener {
        void onItemMoved(int fromIndex, int toIndex);

        boolean canBeDragged(int position);
    }

    @NonNull
    private final DragDropListener listener;

    /**
     * Read by both getMovementFlags and isLongPressDragEnabled; while false, which is the default,
     * no row can be dragged.
     */
    private boolean editing = false;

    public AnnotationsItemTouchHelper(@NonNull DragDropListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (editing && viewHolder.getItemViewType() == 1 && listener.canBeDragged(viewHolder.getAdapterPosition())) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != 1 || target.getItemViewType() != 1 ||
                !listener.canBeDragged(source.getAdapterPosition()) || recyclerView.getAdapter() == null) {
            return false;
        }

        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Only allow the move position within the first items group.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                if (recyclerView.getAdapter().getItemViewType(i) != 1) {
                    return false;
                }
            }
        } else {
            for (int i = toPosition; i < fromPosition; i++) {
                if (recyclerView.getAdapter().getItemViewType(i) != 1) {
                    return false;
                }
            }
        }

        // The listener is called before returning true, and ItemTouchHelper treats true as the
        // move having been made.
        listener.onItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Unused - can not be swiped.
    }

    @Override
    public void onChildDraw(@NonNull Canvas c,
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (recyclerView.getAdapter() == null) {
            return;
        }

        final int viewHeight = viewHolder.itemView.getHeight();

        // A dY of exactly zero takes the downward branch, which leaves it at zero since max is
        // never negative.
        if (dY < 0) {
            // Moving up.
            final int validItemsAbove = countValidItemsAbove(recyclerView, viewHolder);
            // The limit assumes every row has the dragged row's height: with 2 same-type rows
            // above and 100 px rows, the drawn offset cannot go above -200.
            final int min = -(validItemsAbove * viewHeight);
            super.onChildDraw(c, recyclerView, viewHolder, dX, Math.max(dY, min), actionState, isCurrentlyActive);
        } else {
            // Moving down.
            final int itemCount = recyclerView.getAdapter().getItemCount();
            final int validItemsBelow = countValidItemsBelow(recyclerView, viewHolder, itemCount);
            final int max = validItemsBelow * viewHeight;
            super.onChildDraw(c, recyclerView, viewHolder, dX, Math.min(dY, max), actionState, isCurrentlyActive);
        }
    }

    /**
     * Walks upward from the row's layout position and stops at the first row that has a different
     * type or no view holder; findViewHolderForLayoutPosition returns null for rows not currently
     * laid out, so an off-screen row ends the count.
     */
    private int countValidItemsAbove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder item) {
        final int viewType = item.getItemViewType(); // Counts items of given type in the same group.
        int itemPosition = item.getLayoutPosition();
        int items;
        for (items = 0; --itemPosition >= 0; items++) {
            if (!isValid(recyclerView, itemPosition, viewType)) {
                return items;
            }
        }
        return items;
    }

    /**
     * Mirrors countValidItemsAbove walking downward, bounded by the adapter's item count.
     */
    private int countValidItemsBelow(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder item, int itemCount) {
        final int viewType = item.getItemViewType(); // Counts items of given type in the same group.
        int itemPosition = item.getLayoutPosition();
        int items;
        for (items = 0; ++itemPosition < itemCount; items++) {
            if (!isValid(recyclerView, itemPosition, viewType)) {
                return items;
            }
        }
        return items;
    }

    private boolean isValid(@NonNull RecyclerView recyclerView, final int position, int viewType) {
        final RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(position);
        return vh != null && vh.getItemViewType() == viewType;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * A long-press starts a drag only while editing; getMovementFlags still decides for each row
     * whether that drag is allowed.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return editing;
    }

    /**
     * Enable or disable drag - move - drop.
     *
     * @param editing whether annotation editing is enabled.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

}
