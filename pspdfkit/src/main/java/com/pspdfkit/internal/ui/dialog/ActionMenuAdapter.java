/*
 * Shows action menu items in a RecyclerView grid, with one GridListItem per item, and passes taps
 * and long presses to an optional listener. The adapter holds its own list that only setItems
 * replaces. Each holder applies the adapter's label color and optional circular icon background
 * once, when it is created. Binding then sets only label, icon and enabled state. Click handlers
 * read the holder's current adapter position and look up the item from the shared list at the
 * moment of the click.
 */
package com.pspdfkit.internal.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.GridListItem;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying the items of the action menu.
 */
public class ActionMenuAdapter extends RecyclerView.Adapter<ActionMenuAdapter.ItemViewHolder> {

    /**
     * Listener to react to user clicking menu items.
     */
    public interface ActionMenuAdapterListener {
        void onItemClick(@NonNull ActionMenuItem item);

        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    /**
     * May be null; clicks then do nothing and long clicks report that they were not handled.
     */
    @Nullable
    private final ActionMenuAdapterListener listener;
    /**
     * The adapter's own list; setItems copies the given items into it, so later changes to the
     * caller's list are not shown until setItems is called again.
     */
    @NonNull
    private final List<ActionMenuItem> items = new ArrayList<>();
    /**
     * Zero means no circular background behind icons; the holder constructor checks for this.
     */
    @ColorInt
    private final int iconBackgroundColor;
    @ColorInt
    private final int labelTextColor;

    /**
     * Creates new adapter with a listener for click events.
     * @param listener            Listener to receive click events. This parameter is optional and
     *                            can be passed as {@code null}.
     * @param iconBackgroundColor Background color for icons of this adapter, or {@code 0} for no
     *                            icon background.
     * @param labelTextColor      Text color of the item labels.
     */
    public ActionMenuAdapter(@Nullable ActionMenuAdapterListener listener, @ColorInt int iconBackgroundColor, @ColorInt int labelTextColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
        this.labelTextColor = labelTextColor;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every item view is a GridListItem, and the holder casts to it, so viewType is ignored.
        return new ItemViewHolder(new GridListItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Colors and icon background were set when the holder was created, so binding updates only
        // per-item content.
        ActionMenuItem item = items.get(position);
        holder.item.setLabel(item.getLabel());
        holder.item.setIcon(item.getIcon());
        holder.item.setEnabled(item.isEnabled());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(@NonNull final List<ActionMenuItem> items) {
        int originalSize = this.items.size();
        this.items.clear();
        this.items.addAll(items);
        // Reports removal over the old size, then insertion over the new size. For example, 3 old
        // items and 5 new ones remove positions 0 to 2, then insert 0 to 4. The list is already
        // replaced before either call.
        notifyItemRangeRemoved(0, originalSize);
        notifyItemRangeInserted(0, items.size());
    }

    @NonNull
    public ActionMenuItem getItem(final int position) {
        return items.get(position);
    }

    /**
     * RecyclerView holder for items.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @NonNull private final GridListItem item;

        /**
         * Styling is done here, not in onBindViewHolder, because the colors are fixed for the
         * adapter's life and recycled holders keep them.
         */
        ItemViewHolder(final View listItem) {
            super(listItem);
            this.item = (GridListItem) listItem;
            this.item.setLabelTextColor(labelTextColor);

            if (iconBackgroundColor != 0) {
                item.setIconBackground(ViewUtils.getDrawable(item.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
                // Adds 6 dp of padding so the icon sits inside the circle instead of filling it.
                item.setIconPadding(ViewUtils.dpToPx(item.getContext(), 6));
            }

            listItem.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition is -1 (NO_POSITION) while an update is pending, and the
                    // list may have shrunk, so out-of-range positions are ignored.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        listener.onItemClick(items.get(position));
                    }
                }
            });

            listItem.setOnLongClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        return listener.onItemLongClick(items.get(position));
                    }
                }

                // False tells Android the long press was not consumed.
                return false;
            });
        }
    }
}
