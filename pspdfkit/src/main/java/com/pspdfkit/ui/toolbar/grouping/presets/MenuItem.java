package com.pspdfkit.ui.toolbar.grouping.presets;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * One slot of a preset toolbar grouping: a single toolbar item, or a group (its own id) holding
 * the items with the given ids.
 */
public class MenuItem {

    @IdRes private final int itemId;
    @NonNull private final int[] groupItems;

    public MenuItem(@IdRes int itemId, @NonNull int... groupItems) {
        this.itemId = itemId;
        this.groupItems = groupItems;
    }

    @IdRes
    public int getItemId() {
        return itemId;
    }

    /** @return the ids of the items in this group; empty for a single item. */
    @NonNull
    public int[] getGroupItems() {
        return groupItems;
    }
}
