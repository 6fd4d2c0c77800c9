package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the items of a contextual toolbar that has room for fewer items than it holds, following
 * a preset grouping for the number of items that fit.
 */
public abstract class PresetMenuItemGroupingRule {

    @NonNull protected final Context context;

    public PresetMenuItemGroupingRule(@NonNull Context context) {
        this.context = context;
    }

    /**
     * @param toolbarItemsCount      the number of items that fit on the toolbar.
     * @param totalToolbarItemsCount the number of items the toolbar holds.
     * @return the slots to show, in order.
     */
    @NonNull
    public abstract List<MenuItem> getGroupPreset(@IntRange(from = 4) int toolbarItemsCount, int totalToolbarItemsCount);

    /** @return whether picking an item of a generated group makes it the group's shown item. */
    public boolean areGeneratedGroupItemsSelectable() {
        return false;
    }

    /**
     * Groups {@code items} into at most {@code capacity} slots. When all items fit, they are
     * returned as they are. Otherwise the preset's slots are filled with the items whose ids they
     * name (a group with a single present item becomes that item, an empty one is left out), then
     * items the preset doesn't name are appended. Items that prefer to be shown outside of a
     * submenu are then taken out of their group while there is room.
     */
    @NonNull
    public List<ContextualToolbarMenuItem> groupMenuItems(@NonNull List<ContextualToolbarMenuItem> items, int capacity) {
        if (items.size() <= capacity) {
            return items;
        }
        List<ContextualToolbarMenuItem> grouped = new ArrayList<>();
        List<ContextualToolbarMenuItem> placed = new ArrayList<>();
        for (MenuItem slot : getGroupPreset(capacity, items.size())) {
            List<ContextualToolbarMenuItem> children = new ArrayList<>();
            if (slot.getGroupItems().length == 0) {
                addItemWithId(items, slot.getItemId(), children);
            } else {
                for (int id : slot.getGroupItems()) {
                    addItemWithId(items, id, children);
                }
            }
            children.removeAll(placed);
            placed.addAll(children);
            if (children.size() == 1) {
                grouped.add(children.get(0));
            } else if (children.size() > 1) {
                ContextualToolbarMenuItem first = children.get(0);
                grouped.add(ContextualToolbarMenuItem.createGroupItem(slot.getItemId(), first.getPosition(),
                    areGeneratedGroupItemsSelectable(), children, first));
            }
        }
        for (ContextualToolbarMenuItem item : items) {
            if (!placed.contains(item)) {
                grouped.add(item);
            }
        }
        for (int i = 0; i < grouped.size() && grouped.size() < capacity; i++) {
            ContextualToolbarMenuItem group = grouped.get(i);
            if (group.getSubMenuItems() == null) continue;
            for (ContextualToolbarMenuItem child : new ArrayList<>(group.getSubMenuItems())) {
                if (grouped.size() < capacity && child.getDisplayOutsideOfSubmenuIfPossible() && group.getSubMenuItems().size() > 1) {
                    group.removeSubMenuItem(child);
                    grouped.add(i + 1, child);
                }
            }
        }
        return grouped;
    }

    private static void addItemWithId(@NonNull List<ContextualToolbarMenuItem> items, int id, @NonNull List<ContextualToolbarMenuItem> out) {
        for (ContextualToolbarMenuItem item : items) {
            if (item.getId() == id) {
                out.add(item);
                return;
            }
        }
    }
}
