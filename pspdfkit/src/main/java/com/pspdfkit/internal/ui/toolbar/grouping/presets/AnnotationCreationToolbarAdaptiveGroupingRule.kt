/*
 * Builds fixed layouts for the annotation creation toolbar, one for each band of slot capacity,
 * and hands back the matching layout when a preset is requested. The constructor fills five lists
 * once, and getGroupPreset then maps a capacity to one of them. It returns the stored list itself
 * rather than a copy, so every caller of the same instance gets the same list object. Each layout
 * keeps the picker and undo/redo at the end and gives drawing and measurement tools more separate
 * slots as capacity grows.
 */
package com.pspdfkit.internal.ui.toolbar.grouping.presets

import android.content.Context
import androidx.annotation.IntRange
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule
import java.util.ArrayList
import java.util.EnumSet

/**
 * A menu item grouping strategy preparing groups of annotations to show in the Annotation Creation Toolbar.
 * @param groupingRules Defines if groups of some list items should be generated adaptively.
 */
@StabilityInferred(parameters = 0)
internal class AnnotationCreationToolbarAdaptiveGroupingRule(
    context: Context,
    groupingRules: EnumSet<AdaptiveGroupingRule>
) : PresetMenuItemGroupingRule(context) {
    /**
     * Each list's initial capacity equals the number of entries the init block adds to it, one
     * entry per toolbar slot.
     */
    private val fourItemsGrouping = ArrayList<MenuItem>(4)
    private val fiveItemsGrouping = ArrayList<MenuItem>(5)
    private val sixItemsGrouping = ArrayList<MenuItem>(6)
    private val eightItemsGrouping = ArrayList<MenuItem>(8)
    private val nineItemsGrouping = ArrayList<MenuItem>(9)

    init {
        // An empty set fails here with IllegalArgumentException before any list is filled.
        require(groupingRules.isNotEmpty()) { "Grouping rules may not be empty." }

        // The enum defines only MEASUREMENT_TOOLS and the set must be non-empty, so this branch
        // runs whenever construction succeeds.
        if (groupingRules.contains(AdaptiveGroupingRule.MEASUREMENT_TOOLS)) {
            // 4    [ | M | D | P | U/R ]
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            // With four slots, drawing and measurement tools share one combined group so that the
            // picker and undo/redo still fit.
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS)
            fourItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            // 5    [ | M | [D | M] | P | U/R ]
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            // A fifth slot lets measurements move out of the drawing group into a group of their
            // own.
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            fiveItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            // 6-7  [ [M | E] | [W | M] | [D | M] | P | U/R ]
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            // From six slots, markup uses MARKUP_GROUP instead of MARKUP_GROUP_EXTRA, and writing
            // and multimedia share one group.
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            sixItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            // 8    [ [M | E] | W | [D | M] | [Mu | E] | P | U/R ]
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            // The drawing group without the eraser is used here because the eraser gets its own
            // slot further down this list.
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            // 9+   [ M | W | [D | M] | Mu | E | P | U | R ]
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            // Only this layout splits undo and redo into two separate items instead of one group.
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo))
        }
    }

    /**
     * Capacity is annotated as at least 4, but nothing enforces it. A capacity below 4 matches no
     * range branch and falls to else.
     */
    override fun getGroupPreset(@IntRange(from = 4L) capacity: Int, itemsCount: Int): List<MenuItem> {
        return when {
            capacity == 4 -> fourItemsGrouping
            capacity == 5 -> fiveItemsGrouping
            // A capacity of 7 gets the same six-entry list as 6.
            capacity in 6..7 -> sixItemsGrouping
            capacity == 8 -> eightItemsGrouping
            // This branch and else return the same list, so itemsCount never changes the result.
            // For example, capacity 12 with itemsCount 10 and capacity 3 both get the nine-entry
            // layout.
            capacity in 9 until itemsCount -> nineItemsGrouping
            else -> nineItemsGrouping
        }
    }

    /**
     * The result is true unconditionally, so groups built from these presets are reported as
     * selectable.
     */
    override fun areGeneratedGroupItemsSelectable(): Boolean {
        return true
    }
}
