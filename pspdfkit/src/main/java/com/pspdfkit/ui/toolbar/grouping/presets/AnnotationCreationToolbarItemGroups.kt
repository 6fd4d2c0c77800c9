/*
 * Holds a fixed set of presets. Each is a MenuItem built from one group resource id followed by
 * the resource ids of the items in that group. Several presets are supersets or subsets of others
 * and reuse the same group id, so one item id can appear in more than one preset. Every value is
 * created once, when the object is first loaded. Because each is a @JvmField, Java code reads them
 * as plain static fields, with no getter or INSTANCE lookup.
 */
package com.pspdfkit.ui.toolbar.grouping.presets

import com.pspdfkit.R
import kotlin.jvm.JvmField

/**
 * A collection of preconfigured menu item groups used for Annotation creation mode.
 */
object AnnotationCreationToolbarItemGroups {

    /**
     * Markup preset: the markup group id plus five markup and redaction item ids. The two presets
     * below keep this same group id and start with these same five items in the same order.
     */
    @JvmField
    val MARKUP_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_markup,
        R.id.pspdf__annotation_creation_toolbar_item_highlight,
        R.id.pspdf__annotation_creation_toolbar_item_squiggly,
        R.id.pspdf__annotation_creation_toolbar_item_strikeout,
        R.id.pspdf__annotation_creation_toolbar_item_underline,
        R.id.pspdf__annotation_creation_toolbar_item_redaction
    )

    /**
     * Same as MARKUP_GROUP with the callout item added as a sixth item, so the callout id also
     * appears in the writing presets below.
     */
    @JvmField
    val MARKUP_GROUP_CALLOUT = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_markup,
        R.id.pspdf__annotation_creation_toolbar_item_highlight,
        R.id.pspdf__annotation_creation_toolbar_item_squiggly,
        R.id.pspdf__annotation_creation_toolbar_item_strikeout,
        R.id.pspdf__annotation_creation_toolbar_item_underline,
        R.id.pspdf__annotation_creation_toolbar_item_redaction,
        R.id.pspdf__annotation_creation_toolbar_item_freetext_callout
    )

    /**
     * Puts fourteen items under the markup group id: the five markup items, then the nine items of
     * WRITING_AND_MULTIMEDIA_GROUP in that preset's order. Each preset repeats its ids literally,
     * so editing either list does not update the other.
     */
    @JvmField
    val MARKUP_GROUP_EXTRA = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_markup,
        R.id.pspdf__annotation_creation_toolbar_item_highlight,
        R.id.pspdf__annotation_creation_toolbar_item_squiggly,
        R.id.pspdf__annotation_creation_toolbar_item_strikeout,
        R.id.pspdf__annotation_creation_toolbar_item_underline,
        R.id.pspdf__annotation_creation_toolbar_item_redaction,
        R.id.pspdf__annotation_creation_toolbar_item_note,
        R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
        R.id.pspdf__annotation_creation_toolbar_item_freetext,
        R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
        R.id.pspdf__annotation_creation_toolbar_item_signature,
        R.id.pspdf__annotation_creation_toolbar_item_image,
        R.id.pspdf__annotation_creation_toolbar_item_stamp,
        R.id.pspdf__annotation_creation_toolbar_item_camera,
        R.id.pspdf__annotation_creation_toolbar_item_sound
    )

    /**
     * Writing preset with five items. The note item comes first after the group id, and the
     * callout and signature items close the list.
     */
    @JvmField
    val WRITING_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_writing,
        R.id.pspdf__annotation_creation_toolbar_item_note,
        R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
        R.id.pspdf__annotation_creation_toolbar_item_freetext,
        R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
        R.id.pspdf__annotation_creation_toolbar_item_signature
    )

    /**
     * WRITING_GROUP's five items followed by MULTIMEDIA_GROUP's four, nine in all, kept under the
     * writing group id rather than the multimedia one.
     */
    @JvmField
    val WRITING_AND_MULTIMEDIA_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_writing,
        R.id.pspdf__annotation_creation_toolbar_item_note,
        R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
        R.id.pspdf__annotation_creation_toolbar_item_freetext,
        R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
        R.id.pspdf__annotation_creation_toolbar_item_signature,
        R.id.pspdf__annotation_creation_toolbar_item_image,
        R.id.pspdf__annotation_creation_toolbar_item_stamp,
        R.id.pspdf__annotation_creation_toolbar_item_camera,
        R.id.pspdf__annotation_creation_toolbar_item_sound
    )

    /**
     * Drawing preset with twelve items: ten ink and shape tools, then the eraser and
     * multi-selection items last.
     */
    @JvmField
    val DRAWING_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
        R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
        R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
        R.id.pspdf__annotation_creation_toolbar_item_line,
        R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
        R.id.pspdf__annotation_creation_toolbar_item_square,
        R.id.pspdf__annotation_creation_toolbar_item_circle,
        R.id.pspdf__annotation_creation_toolbar_item_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_cloudy,
        R.id.pspdf__annotation_creation_toolbar_item_polyline,
        R.id.pspdf__annotation_creation_toolbar_item_eraser,
        R.id.pspdf__annotation_creation_toolbar_item_multi_selection
    )

    /**
     * DRAWING_GROUP without the eraser item, eleven items, with multi-selection still last.
     */
    @JvmField
    val DRAWING_GROUP_NO_ERASER = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
        R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
        R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
        R.id.pspdf__annotation_creation_toolbar_item_line,
        R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
        R.id.pspdf__annotation_creation_toolbar_item_square,
        R.id.pspdf__annotation_creation_toolbar_item_circle,
        R.id.pspdf__annotation_creation_toolbar_item_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_cloudy,
        R.id.pspdf__annotation_creation_toolbar_item_polyline,
        R.id.pspdf__annotation_creation_toolbar_item_multi_selection
    )

    /**
     * Eighteen items under the drawing group id: DRAWING_GROUP's ten tools, then five measurement
     * items, then eraser and multi-selection. Scale calibration comes after them at the very end,
     * the same last place it takes in MEASUREMENTS_GROUP.
     */
    @JvmField
    val DRAWING_GROUP_PLUS_MEASUREMENTS = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
        R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
        R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
        R.id.pspdf__annotation_creation_toolbar_item_line,
        R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
        R.id.pspdf__annotation_creation_toolbar_item_square,
        R.id.pspdf__annotation_creation_toolbar_item_circle,
        R.id.pspdf__annotation_creation_toolbar_item_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_cloudy,
        R.id.pspdf__annotation_creation_toolbar_item_polyline,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_distance,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect,
        R.id.pspdf__annotation_creation_toolbar_item_eraser,
        R.id.pspdf__annotation_creation_toolbar_item_multi_selection,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_scale_calibration
    )

    /**
     * Four multimedia items, the same four that WRITING_AND_MULTIMEDIA_GROUP and
     * MARKUP_GROUP_EXTRA add at their ends.
     */
    @JvmField
    val MULTIMEDIA_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_multimedia,
        R.id.pspdf__annotation_creation_toolbar_item_image,
        R.id.pspdf__annotation_creation_toolbar_item_stamp,
        R.id.pspdf__annotation_creation_toolbar_item_camera,
        R.id.pspdf__annotation_creation_toolbar_item_sound
    )

    /**
     * Smallest preset, with two items, undo before redo.
     */
    @JvmField
    val UNDO_REDO_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_undo_redo,
        R.id.pspdf__annotation_creation_toolbar_item_undo,
        R.id.pspdf__annotation_creation_toolbar_item_redo
    )

    /**
     * Six measurement items under their own group id: the five measurement tools followed by scale
     * calibration. DRAWING_GROUP_PLUS_MEASUREMENTS repeats all six under the drawing group id
     * instead.
     */
    @JvmField
    val MEASUREMENTS_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_measurement,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_distance,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_scale_calibration
    )
}
