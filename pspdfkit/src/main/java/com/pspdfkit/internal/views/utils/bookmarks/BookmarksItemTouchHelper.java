/*
 * Handles drag-to-reorder and left swipe-to-delete for the bookmark list, both enabled only while
 * editing is on. Moves and swipes go straight to the listener as adapter positions. onChildDraw
 * paints an optional delete background and icon beneath the swiped row before the default drawing
 * translates the row. It also records the latest action state, which BookmarksItemDecoration reads
 * to decide when to paint its own band.
 */
package com.pspdfkit.internal.views.utils.bookmarks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter;

/**
 * Allows re-ordering of bookmarks items in adapter.
 * Long-Press to move, swipe to delete.
 */
public class BookmarksItemTouchHelper extends ItemTouchHelper.Callback {

    public interface DragDropListener {
        void onItemMoved(int from, int to);
        void onItemDeleted(int position);
    }

    @NonNull private final DragDropListener listener;

    private boolean editing = false;

    @Nullable
    private Drawable deleteIcon;
    @Nullable
    private Paint deleteBackgroundPaint;

    /**
     * Starts at 0, the idle state of ItemTouchHelper, and is overwritten on every onChildDraw call
     * rather than only on state changes.
     */
    private int lastSeenActionState = 0;

    public BookmarksItemTouchHelper(@NonNull DragDropListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (editing) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.LEFT;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // No position checks happen here, so every pair reaches the listener and the move is
        // always accepted.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return editing;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return editing;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDeleted(viewHolder.getAdapterPosition());
    }

    @Override public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        lastSeenActionState = actionState;

        // A negative dX means the row is displaced to the left, as with the left swipe; holders of
        // other types get no delete background.
        if (dX < 0 && viewHolder instanceof BookmarkListAdapter.BookmarkViewHolder) {
            BookmarkListAdapter.BookmarkViewHolder adapterViewHolder = (BookmarkListAdapter.BookmarkViewHolder) viewHolder;
            if (deleteBackgroundPaint != null) {
                // Uses the row's untranslated layout bounds, so the colour fills the whole slot
                // the row is sliding out of.
                c.drawRect(adapterViewHolder.itemView.getLeft(), adapterViewHolder.itemView.getTop(), adapterViewHolder.itemView.getRight(), adapterViewHolder.itemView.getBottom(), deleteBackgroundPaint);
            }

            if (deleteIcon != null) {
                // The icon keeps its intrinsic size and is vertically centred and right-aligned
                // with 8 dp of padding: for a row ending at 1080 px, a 48 px wide icon and padding
                // of 24 px, it spans 1008 to 1056 horizontally.
                int viewCenterline = adapterViewHolder.itemView.getTop() + adapterViewHolder.itemView.getHeight() / 2;
                int rightPadding = ViewUtils.dpToPx(recyclerView.getContext(), 8);
                deleteIcon.setBounds(adapterViewHolder.itemView.getRight() - deleteIcon.getIntrinsicWidth() - rightPadding, viewCenterline - deleteIcon.getIntrinsicHeight() / 2,
                        adapterViewHolder.itemView.getRight() - rightPadding, viewCenterline + deleteIcon.getIntrinsicHeight() / 2);
                deleteIcon.draw(c);
            }
        }

        // Called last so the translated row is drawn over the background and icon.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Set the color and icon for swipe-to-delete operation.
     * @param backgroundColor The background color of the delete action.
     * @param backgroundIcon The icon to show alongside the background color.
     */
    public void setSwipeBackground(@ColorInt int backgroundColor, @Nullable Drawable backgroundIcon) {
        // A null icon leaves only the coloured background to be drawn.
        this.deleteIcon = backgroundIcon;

        deleteBackgroundPaint = new Paint();
        deleteBackgroundPaint.setColor(backgroundColor);
        deleteBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Enable or disable swipe and drag - move - drop.
     *
     * @param editing whether bookmarks editing is enabled.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * @return the last seen action state.
     * This is used to determine whether items are currently being swiped.
     */
    public int getLastSeenActionState() {
        return lastSeenActionState;
    }
}
