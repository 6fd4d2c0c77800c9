/*
 * Picks the annotation editing toolbar's item grouping from the number of available slots,
 * returning one of the shared static lists in AnnotationEditingToolbarItemPresets without copying
 * it. The constructor only forwards the context to PresetMenuItemGroupingRule.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * Generates a preset grouping for the annotation editing toolbar, from highest to lowest
 * priority.
 */
public class AnnotationEditingToolbarGroupingRule extends PresetMenuItemGroupingRule {

    public AnnotationEditingToolbarGroupingRule(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public List<MenuItem> getGroupPreset(@IntRange(from = 4) int toolbarItemsCount, int totalToolbarItemsCount) {
        final List<MenuItem> groupPreset;

        if (toolbarItemsCount == 4) {
            groupPreset = AnnotationEditingToolbarItemPresets.FOUR_ITEMS_GROUPING;
        } else if (toolbarItemsCount == 5) {
            groupPreset = AnnotationEditingToolbarItemPresets.FIVE_ITEMS_GROUPING;
        } else if (toolbarItemsCount == 6) {
            groupPreset = AnnotationEditingToolbarItemPresets.SIX_ITEMS_GROUPING;
        } else if (toolbarItemsCount >= 7 && toolbarItemsCount < 9) {
            groupPreset = AnnotationEditingToolbarItemPresets.SEVEN_ITEMS_GROUPING;
        } else {
            groupPreset = AnnotationEditingToolbarItemPresets.ALL_ITEMS_GROUPING;
        }

        return groupPreset;
    }
}
