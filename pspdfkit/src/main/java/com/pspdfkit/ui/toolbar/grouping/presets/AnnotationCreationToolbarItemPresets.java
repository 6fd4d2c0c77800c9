/*
 * Builds the fixed, ordered item lists that AnnotationCreationToolbarGroupingRule chooses from,
 * one per toolbar size, plus a list of every creation item on its own. All five lists are filled
 * once in the static initializer when the class is first loaded. The grouped entries come from
 * AnnotationCreationToolbarItemGroups, and the single entries are MenuItem objects built from one
 * resource ID. The fields are public, mutable ArrayLists; final only fixes the reference, so any
 * code that adds or removes entries changes the preset for every later user.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import com.pspdfkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu item IDs used for creating predetermined item groups for the annotation creation
 * toolbar.
 */
public class AnnotationCreationToolbarItemPresets {

    /**
     * Chosen by AnnotationCreationToolbarGroupingRule when exactly 4 slots are available.
     */
    public static final List<MenuItem> FOUR_ITEMS_GROUPING;
    /**
     * Chosen for exactly 5 slots.
     */
    public static final List<MenuItem> FIVE_ITEMS_GROUPING;
    /**
     * Chosen for 6 or 7 slots.
     */
    public static final List<MenuItem> SIX_ITEMS_GROUPING;
    /**
     * Chosen for 8 or more slots, and for any count no other branch of the rule matches.
     */
    public static final List<MenuItem> EIGHT_ITEMS_GROUPING;
    /**
     * Never chosen by AnnotationCreationToolbarGroupingRule; it lists every creation item
     * separately, with no groups.
     */
    public static final List<MenuItem> ALL_ITEMS_GROUPING;

    static {
        {
            // 4 items grouping
            // Annotation markup extra, Drawing group, Properties picker, Undo redo group.
            FOUR_ITEMS_GROUPING = new ArrayList<>(4);
            // MARKUP_GROUP_EXTRA is used only in this smallest preset; the larger presets use
            // MARKUP_GROUP instead.
            FOUR_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA);
            FOUR_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP);
            // The picker is a single ungrouped entry in every preset here, always placed just
            // before undo and redo.
            FOUR_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_picker));
            FOUR_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP);
        }
        {
            // 5 items grouping
            // Annotation markup group, Writing and multimedia group, Drawing group, Properties picker, Undo redo group.
            FIVE_ITEMS_GROUPING = new ArrayList<>(5);
            FIVE_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP);
            // With only 5 slots, writing and multimedia share one group; the six-item preset
            // splits them into WRITING_GROUP and MULTIMEDIA_GROUP.
            FIVE_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP);
            FIVE_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP);
            FIVE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
            FIVE_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP);
        }
        {
            // 6 items grouping
            // Markup group, Writing group, Drawing Group, Multimeda group, Properties picker, Undo redo group
            SIX_ITEMS_GROUPING = new ArrayList<>(6);
            SIX_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP);
            SIX_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP);
            SIX_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP);
            SIX_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP);
            SIX_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
            SIX_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP);
        }
        {
            // 8 items grouping
            // Markup group, Writing group, Drawing group without eraser, multimedia group, eraser tool, properties picker, undo, redo
            EIGHT_ITEMS_GROUPING = new ArrayList<>(8);
            EIGHT_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP);
            EIGHT_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP);
            // This drawing group is paired with the standalone eraser entry added two lines below,
            // so the eraser gets its own slot.
            EIGHT_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER);
            EIGHT_ITEMS_GROUPING.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP);
            EIGHT_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser));
            EIGHT_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
            // Undo and redo become two separate entries here instead of UNDO_REDO_GROUP, which
            // brings this list to eight entries.
            EIGHT_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo));
            EIGHT_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo));
        }
        {
            // The capacity of 32 is only an initial size hint; the 29 items that follow fit within
            // it.
            ALL_ITEMS_GROUPING = new ArrayList<>(32);
            // Markup items come first and picker, undo and redo come last, keeping the same
            // left-to-right order as the grouped presets.
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_highlight));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_squiggly));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_strikeout));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_underline));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_redaction));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_note));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_instant_comment_marker));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_freetext));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_freetext_callout));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_signature));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_ink_pen));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_ink_highlighter));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_magic_ink));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_line));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_line_arrow));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_square));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_circle));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_polygon));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_cloudy));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_polyline));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_image));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_stamp));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_camera));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_sound));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_eraser));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_multi_selection));
            // Picker, undo and redo close the list, as they do in every grouped preset above.
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_picker));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_undo));
            ALL_ITEMS_GROUPING.add(new MenuItem(R.id. pspdf__annotation_creation_toolbar_item_redo));
        }
    }
}
