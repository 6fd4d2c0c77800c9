/*
 * Builds the ordered item lists for the annotation editing toolbar, one for each size that
 * AnnotationEditingToolbarGroupingRule selects, plus a fully ungrouped list. Three private group
 * entries (undo/redo, copy/cut and inspector) are created once and the same instances are placed
 * into the 4, 5, 6 and 7 item presets. As the slot count rises, items are pulled out of the
 * edit/share group one step at a time until ALL_ITEMS_GROUPING lists every ID separately. All
 * lists are filled once, when the class is loaded.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import com.pspdfkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu item IDs used for creating predetermined item groups for the annotation editing
 * toolbar.
 */
public class AnnotationEditingToolbarItemPresets {

    /**
     * Selected for exactly 4 slots by AnnotationEditingToolbarGroupingRule.
     */
    public static final List<MenuItem> FOUR_ITEMS_GROUPING;
    /**
     * Selected for exactly 5 slots.
     */
    public static final List<MenuItem> FIVE_ITEMS_GROUPING;
    /**
     * Selected for exactly 6 slots.
     */
    public static final List<MenuItem> SIX_ITEMS_GROUPING;
    /**
     * Selected for 7 or 8 slots.
     */
    public static final List<MenuItem> SEVEN_ITEMS_GROUPING;
    /**
     * Selected for 9 or more slots, and for any count no other branch matches; none of its 11
     * entries is a group.
     */
    public static final List<MenuItem> ALL_ITEMS_GROUPING;

    /**
     * Java runs static initializers in textual order, so these three group fields are already set
     * when the static block below adds them to the presets.
     */
    private static final MenuItem UNDO_REDO_GROUP = new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_undo_redo, new int[]{
            R.id.pspdf__annotation_editing_toolbar_item_undo,
            R.id.pspdf__annotation_editing_toolbar_item_redo
    });

    private static final MenuItem COPY_CUT_GROUP = new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_copy_cut, new int[]{
            R.id.pspdf__annotation_editing_toolbar_item_copy,
            R.id.pspdf__annotation_editing_toolbar_item_cut
    });

    /**
     * ALL_ITEMS_GROUPING lists these three IDs one by one, in this same order.
     */
    private static final MenuItem INSPECTOR_GROUP = new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_inspector, new int[]{
            R.id.pspdf__annotation_editing_toolbar_item_picker,
            R.id.pspdf__annotation_editing_toolbar_item_play,
            R.id.pspdf__annotation_editing_toolbar_item_record
    });

    static {
        {
            // 4 items grouping
            // Copy cut group, inspector group, undo redo group, edit share group.
            FOUR_ITEMS_GROUPING = new ArrayList<>(4);
            FOUR_ITEMS_GROUPING.add(COPY_CUT_GROUP);
            FOUR_ITEMS_GROUPING.add(INSPECTOR_GROUP);
            FOUR_ITEMS_GROUPING.add(UNDO_REDO_GROUP);
            // The edit_share group ID appears in three presets with a shrinking set of children;
            // in this smallest preset it also holds delete.
            FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_edit_share, new int[]{
                    R.id.pspdf__annotation_editing_toolbar_item_delete,
                    R.id.pspdf__annotation_editing_toolbar_item_annotation_note,
                    R.id.pspdf__annotation_editing_toolbar_item_edit,
                    R.id.pspdf__annotation_editing_toolbar_item_share
            }));
        }
        {
            // 5 items grouping
            // Copy cut, inspector, annotation notes, edit, share, undo redo, delete.
            FIVE_ITEMS_GROUPING = new ArrayList<>(5);
            FIVE_ITEMS_GROUPING.add(COPY_CUT_GROUP);
            FIVE_ITEMS_GROUPING.add(INSPECTOR_GROUP);
            // Delete has moved out to its own entry at the end, leaving three children under the
            // same group ID.
            FIVE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_edit_share, new int[]{
                    R.id.pspdf__annotation_editing_toolbar_item_annotation_note,
                    R.id.pspdf__annotation_editing_toolbar_item_edit,
                    R.id.pspdf__annotation_editing_toolbar_item_share
            }));
            FIVE_ITEMS_GROUPING.add(UNDO_REDO_GROUP);
            FIVE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_delete));
        }
        {
            // 6 items grouping
            // Copy cut, inspector, edit, undo redo group, annotation notes share group, delete
            SIX_ITEMS_GROUPING = new ArrayList<>(6);
            SIX_ITEMS_GROUPING.add(COPY_CUT_GROUP);
            SIX_ITEMS_GROUPING.add(INSPECTOR_GROUP);
            // Edit now stands alone, and the edit_share group below keeps only note and share.
            SIX_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_edit));
            SIX_ITEMS_GROUPING.add(UNDO_REDO_GROUP);
            SIX_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_group_edit_share, new int[]{
                    R.id.pspdf__annotation_editing_toolbar_item_annotation_note,
                    R.id.pspdf__annotation_editing_toolbar_item_share
            }));
            SIX_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_delete));
        }
        {
            // 7 items grouping
            // Copy cut, inspector, annotation notes, edit, undo redo group, share, delete
            SEVEN_ITEMS_GROUPING = new ArrayList<>(7);
            SEVEN_ITEMS_GROUPING.add(COPY_CUT_GROUP);
            SEVEN_ITEMS_GROUPING.add(INSPECTOR_GROUP);
            // No edit_share group is left: note, edit, share and delete are each single entries,
            // while the three shared groups remain.
            SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_annotation_note));
            SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_edit));
            SEVEN_ITEMS_GROUPING.add(UNDO_REDO_GROUP);
            SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_share));
            SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_delete));
        }
        {
            // copy cut, inspector, annotation notes, edit, undo, redo, share delete
            ALL_ITEMS_GROUPING = new ArrayList<>(9);
            // Each group is split back into its member IDs, in the same order the grouped presets
            // use.
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_copy));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_cut));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_picker));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_play));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_record));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_annotation_note));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_edit));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_undo));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_redo));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_share));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_editing_toolbar_item_delete));
        }
    }
}
