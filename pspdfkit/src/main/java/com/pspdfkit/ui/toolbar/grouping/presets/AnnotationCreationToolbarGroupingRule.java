/*
 * Picks which fixed item grouping the annotation creation toolbar uses from how many toolbar slots
 * are available. The result is one of the static lists held in
 * AnnotationCreationToolbarItemPresets, handed back as the list itself rather than a copy. The
 * constructor only passes the context on to PresetMenuItemGroupingRule, and
 * areGeneratedGroupItemsSelectable answers true on every call.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * Generates a preset grouping for the annotation creation toolbar, from highest to lowest
 * priority.
 */
public class AnnotationCreationToolbarGroupingRule extends PresetMenuItemGroupingRule {

    public AnnotationCreationToolbarGroupingRule(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean areGeneratedGroupItemsSelectable() {
        return true;
    }

    @NonNull
    @Override
    public List<MenuItem> getGroupPreset(@IntRange(from = 4) int toolbarItemsCount, int totalToolbarItemsCount) {
        final List<MenuItem> groupPreset;

        // Example: 7 slots skips the 4 and 5 checks and lands in the 6 to 7 range, giving
        // SIX_ITEMS_GROUPING. Any count of 8 or more, and any count matched by no earlier branch,
        // ends in EIGHT_ITEMS_GROUPING whatever totalToolbarItemsCount is.
        if (toolbarItemsCount == 4) {
            groupPreset = AnnotationCreationToolbarItemPresets.FOUR_ITEMS_GROUPING;
        } else if (toolbarItemsCount == 5) {
            groupPreset = AnnotationCreationToolbarItemPresets.FIVE_ITEMS_GROUPING;
        } else if (toolbarItemsCount >= 6 && toolbarItemsCount < 8) {
            groupPreset = AnnotationCreationToolbarItemPresets.SIX_ITEMS_GROUPING;
        } else if (toolbarItemsCount >= 8 && toolbarItemsCount < totalToolbarItemsCount) {
            groupPreset = AnnotationCreationToolbarItemPresets.EIGHT_ITEMS_GROUPING;
        } else {
            groupPreset = AnnotationCreationToolbarItemPresets.EIGHT_ITEMS_GROUPING;
        }

        // Because the shared static list is returned, a caller that edits it changes the preset
        // for every later call.
        return groupPreset;
    }
}
