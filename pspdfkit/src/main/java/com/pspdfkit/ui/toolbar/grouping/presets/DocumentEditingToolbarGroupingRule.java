/*
 * Picks the document editing toolbar's item grouping from the number of available slots, returning
 * shared static lists from DocumentEditingToolbarItemPresets. Unlike the annotation rules, it
 * returns a new empty list when fewer than 4 slots are available, and it compares the slot count
 * with totalToolbarItemsCount to decide when the ungrouped list is used.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a preset grouping for the document editing toolbar, from highest to lowest
 * priority.
 */
public class DocumentEditingToolbarGroupingRule extends PresetMenuItemGroupingRule {

    public DocumentEditingToolbarGroupingRule(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public List<MenuItem> getGroupPreset(@IntRange(from = 4) int toolbarItemsCount, int totalToolbarItemsCount) {
        // Below 4, the result is a fresh empty list rather than a shared preset; the argument only
        // sets its capacity, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        if (toolbarItemsCount < 4) {
            return new ArrayList<>(toolbarItemsCount);
        }

        final List<MenuItem> groupPreset;

        if (toolbarItemsCount == 4) {
            groupPreset = DocumentEditingToolbarItemPresets.FOUR_ITEMS_GROUPING;
        } else if (toolbarItemsCount == 5) {
            groupPreset = DocumentEditingToolbarItemPresets.FIVE_ITEMS_GROUPING;
        } else if (toolbarItemsCount >= 6 && toolbarItemsCount < totalToolbarItemsCount) {
            groupPreset = DocumentEditingToolbarItemPresets.SIX_ITEMS_GROUPING;
        } else {
            groupPreset = DocumentEditingToolbarItemPresets.ALL_ITEMS_GROUPING;
        }

        return groupPreset;
    }
}
