/*
 * Maps annotations, annotation tools and documents to the icons, string resources, default colors
 * and sizes that the user interface shows for them. It also reads and writes type-specific style
 * properties through a single generic Annotation parameter. Most functions branch on
 * annotation.type and then cast to the matching subclass. A caller may therefore pass any
 * annotation and gets back a neutral value, such as -1, null, false, an empty list or a default
 * string, when that type lacks the property. Setters return true when the type accepted the value
 * and false otherwise. Free text setters recompute the box from the configuration registry when a
 * page size and a registry are both supplied.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseLineAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.drawing.StampDrawableUtils
import com.pspdfkit.internal.model.title
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.controller.ContentEditingStylingBarItem
import com.pspdfkit.utils.Size
import java.util.Collections
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Various utility functions that assist with presenting of various classes in the user interface.
 */
object PresentationUtils {
    // Default color settings.
    const val ENABLED_ITEM_ALPHA = 0xff
    /**
     * This is the fractional form of the opacity above: 0xff is 255 of 255, which is 1f.
     */
    const val ENABLED_ITEM_ALPHA_FLOAT = 1f
    /**
     * 0x80 is 128 of 255, about 0.502, so the float twin below is the rounded value 0.5f.
     */
    const val DISABLED_ITEM_ALPHA = 0x80
    const val DISABLED_ITEM_ALPHA_FLOAT = 0.5f

    // Default text settings.
    const val DEFAULT_TEXT_SIZE_PT = 18f
    /**
     * The text size bounds are the first and last entries of FONT_SIZE_STEPS, so they follow that
     * list's order. Reordering the list changes which sizes count as minimum and maximum.
     */
    val DEFAULT_MIN_TEXT_SIZE_PT =
        FONT_SIZE_STEPS.first()
    val DEFAULT_MAX_TEXT_SIZE_PT =
        FONT_SIZE_STEPS.last()

    // Default stroke thickness settings.
    const val DEFAULT_THICKNESS_PT = 5f
    /**
     * Highlighter ink starts at six times the regular 5 pt default. That is still inside the 1 to
     * 40 pt range set by the two bounds below.
     */
    const val DEFAULT_HIGHLIGHTER_THICKNESS_PT = 30f
    const val DEFAULT_MIN_THICKNESS_PT = 1f
    const val DEFAULT_MAX_THICKNESS_PT = 40f
    /**
     * The eraser has its own minimum and starting size. No separate eraser maximum is defined
     * here.
     */
    const val DEFAULT_MIN_THICKNESS_ERASER_PT = 1f
    const val DEFAULT_THICKNESS_ERASER_PT = 13f

    // Default stroke thickness settings.
    const val DEFAULT_THICKNESS_MEASUREMENTS_PT = 2f
    /**
     * Measurement strokes start at 2 pt and are capped at 20 pt, which is half the 40 pt cap for
     * ordinary strokes.
     */
    const val DEFAULT_MAX_THICKNESS_MEASUREMENTS_PT = 20f

    // Default measurement settings.
    @JvmField
    val DEFAULT_MEASUREMENT_COLOR = Color.rgb(192, 39, 76)

    // Default color settings.
    const val DEFAULT_ANNOTATION_ALPHA = 1f
    /**
     * Highlighters default to 0.35 opacity, while other annotations default to fully opaque 1.
     */
    const val DEFAULT_HIGHLIGHTER_ALPHA = 0.35f
    /**
     * Opacity is a fraction from 0, fully transparent, to 1, fully opaque.
     */
    const val DEFAULT_MIN_ANNOTATION_ALPHA = 0f
    const val DEFAULT_MAX_ANNOTATION_ALPHA = 1f

    // Default note annotation size in PDF space.
    const val NOTE_ANNOTATION_PDF_SIZE = 32f

    // The default color palette for the annotation picker.
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_COLORS: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.rgb(255, 255, 255),
            Color.rgb(188, 198, 203),
            Color.rgb(130, 141, 147),
            Color.rgb(85, 93, 97),
            Color.rgb(0, 0, 0),
            Color.rgb(109, 80, 52),
            Color.rgb(192, 39, 76),
            Color.rgb(223, 71, 79),
            Color.rgb(245, 164, 42),
            Color.rgb(254, 232, 49),
            Color.rgb(158, 214, 0),
            Color.rgb(63, 179, 60),
            Color.rgb(8, 204, 180),
            Color.rgb(34, 147, 251),
            Color.rgb(75, 100, 227),
            Color.rgb(143, 91, 255),
            Color.rgb(226, 67, 252),
            Color.rgb(253, 99, 145)
        )
    )

    // The default fill color palette for the annotation picker.
    val ANNOTATION_PICKER_DEFAULT_FILL_COLORS: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.TRANSPARENT,
            Color.rgb(255, 255, 255),
            Color.rgb(188, 198, 203),
            Color.rgb(130, 141, 147),
            Color.rgb(85, 93, 97),
            Color.rgb(0, 0, 0),
            Color.rgb(192, 39, 76),
            Color.rgb(223, 71, 79),
            Color.rgb(245, 164, 42),
            Color.rgb(254, 232, 49),
            Color.rgb(158, 214, 0),
            Color.rgb(63, 179, 60),
            Color.rgb(8, 204, 180),
            Color.rgb(34, 147, 251),
            Color.rgb(75, 100, 227),
            Color.rgb(143, 91, 255),
            Color.rgb(226, 67, 252),
            Color.rgb(253, 99, 145)
        )
    )

    // The default color palette for the content editing picker.
    val CONTENT_EDITING_PICKER_DEFAULT_FILL_COLORS = ANNOTATION_PICKER_DEFAULT_FILL_COLORS

    // The default note annotation colors.
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_NOTE_COLORS: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.rgb(0xff, 0xee, 0x58),
            Color.rgb(0xff, 0xa7, 0x26),
            Color.rgb(0xef, 0x53, 0x50),
            Color.rgb(0xec, 0x40, 0x7a),
            Color.rgb(0x42, 0xa5, 0xf5),
            Color.rgb(0x66, 0xbb, 0x6a)
        )
    )

    // The default highlight annotation colors.
    val ANNOTATION_PICKER_DEFAULT_HIGHLIGHT_COLORS: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.rgb(0xf4, 0x43, 0x36),
            Color.rgb(0x8b, 0xc3, 0x4a),
            Color.rgb(0x21, 0x96, 0xf3),
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63),
            Color.rgb(0xfa, 0xfa, 0xfa),
            Color.rgb(0xe0, 0xe0, 0xe0),
            Color.rgb(0x9e, 0x9e, 0x9e),
            Color.rgb(0x42, 0x42, 0x42),
            Color.rgb(0x21, 0x21, 0x21)
        )
    )

    /**
     * Custom stamp palette with 15 entries. Some entries are raw signed Int literals and others
     * are built with Color.rgb, but all are plain color ints. Like every palette here, the list is
     * wrapped by Collections.unmodifiableList, so mutating it throws UnsupportedOperationException
     * and callers must copy it first.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: List<Int> = Collections.unmodifiableList(
        listOf(
            -8781810,
            -13281254,
            -15459505,
            -13491091,
            -3563453,
            Color.rgb(0xf4, 0x43, 0x36),
            Color.rgb(0x8b, 0xc3, 0x4a),
            Color.rgb(0x21, 0x96, 0xf3),
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63),
            -11010038,
            Color.rgb(0xe0, 0xe0, 0xe0),
            Color.rgb(0x9e, 0x9e, 0x9e),
            Color.rgb(0x42, 0x42, 0x42),
            Color.rgb(0, 0, 0)
        )
    )

    // The default note icons.
    const val DEFAULT_NOTE_ANNOTATION_ICON_NAME = "Note"
    /**
     * Icon names offered for notes: 12 entries, with the default "Note" among them. The resource
     * map below has one more key, "Key". That name still resolves to its own drawable even though
     * it is not offered in this list.
     */
    val DEFAULT_NOTE_ANNOTATION_ICON_NAMES: List<String> = Collections.unmodifiableList(
        listOf(
            "Comment",
            "RightPointer",
            "RightArrow",
            "Check",
            "Circle",
            "Cross",
            "Insert",
            "NewParagraph",
            DEFAULT_NOTE_ANNOTATION_ICON_NAME,
            "Paragraph",
            "Help",
            "Star"
        )
    )

    // Returned for annotation types without a thickness or text size.
    private const val INVALID_THICKNESS = -1

    // List of note annotation icons which are bundled with the library.
    private val noteAnnotationIconResources = Utilities.unmodifiableMap(
        Utilities.MapEntry.put("Comment", R.drawable.pspdf__note_icon_comment),
        Utilities.MapEntry.put("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
        Utilities.MapEntry.put("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
        Utilities.MapEntry.put("Check", R.drawable.pspdf__note_icon_check),
        Utilities.MapEntry.put("Circle", R.drawable.pspdf__note_icon_circle),
        Utilities.MapEntry.put("Cross", R.drawable.pspdf__note_icon_cross),
        Utilities.MapEntry.put("Insert", R.drawable.pspdf__note_icon_insert),
        Utilities.MapEntry.put("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
        Utilities.MapEntry.put(DEFAULT_NOTE_ANNOTATION_ICON_NAME, R.drawable.pspdf__note_icon_note),
        Utilities.MapEntry.put("Paragraph", R.drawable.pspdf__note_icon_paragraph),
        Utilities.MapEntry.put("Help", R.drawable.pspdf__note_icon_help),
        Utilities.MapEntry.put("Star", R.drawable.pspdf__note_icon_star),
        Utilities.MapEntry.put("Key", R.drawable.pspdf__note_icon_key)
    )

    /**
     * Fallback for unknown note icon names. It is the same drawable that the "Note" entry maps to.
     */
    private val defaultNoteAnnotationIconResource = R.drawable.pspdf__note_icon_note

    // Instant comments always use this icon.
    private val instantCommentIconResource = R.drawable.pspdf__note_icon_instant_comment

    /**
     * File attachment icons looked up by name; four names are recognized.
     */
    private val fileAnnotationIconResources = Utilities.unmodifiableMap(
        Utilities.MapEntry.put("Graph", R.drawable.pspdf__file_icon_graph),
        Utilities.MapEntry.put("Paperclip", R.drawable.pspdf__file_icon_paperclip),
        Utilities.MapEntry.put("PushPin", R.drawable.pspdf__file_icon_push_pin),
        Utilities.MapEntry.put("Tag", R.drawable.pspdf__file_icon_tag)
    )

    /**
     * Fallback for unknown file icon names. It is the same drawable as the "Paperclip" entry.
     */
    private val defaultFileAnnotationIconResource = R.drawable.pspdf__file_icon_paperclip

    /**
     * Get the resource id for the note icon with an image name. If the icon name doesn't
     * match any of the bundled icon resource names provided in `noteAnnotationIconResources`,
     * the default resource value is returned.
     *
     * @param iconName the name of the note annotation icon.
     * @return the resource id of the default icon for that name.
     */
    @JvmStatic
    fun getNoteAnnotationIconRes(iconName: String): Int {
        // Looks the name up in the bundled map and falls back when it is absent. For example,
        // "Key" yields its own icon, while a name missing from the map yields the default note
        // drawable.
        return noteAnnotationIconResources[iconName] ?: defaultNoteAnnotationIconResource
    }

    private fun getFileAnnotationIconRes(iconName: String): Int {
        // Uses the same lookup-with-fallback as for notes, so any unrecognized file icon name
        // shows the paperclip.
        return fileAnnotationIconResources[iconName] ?: defaultFileAnnotationIconResource
    }

    private fun getSoundAnnotationIconRes(): Int {
        // Sound annotations have no icon name to choose from, so one drawable serves all of them.
        return R.drawable.pspdf__ic_sound
    }

    @JvmStatic
    fun getAnnotationIconRes(annotation: Annotation): Int {
        // Only note, file and sound annotations have per-instance icons. Any other type throws
        // IllegalArgumentException, so callers must filter by type before calling.
        return when (annotation) {
            is NoteAnnotation -> {
                // A note that carries instant comments shows the instant comment icon whatever its
                // iconName is. Otherwise the name is resolved with the note fallback.
                if (annotation.internal.hasInstantComments()) instantCommentIconResource else getNoteAnnotationIconRes(annotation.iconName)
            }
            is FileAnnotation -> getFileAnnotationIconRes(annotation.iconName)
            is SoundAnnotation -> getSoundAnnotationIconRes()
            else -> throw IllegalArgumentException("Only note and file annotations are supported.")
        }
    }

    fun isAnnotationStyleCallout(annotation: Annotation): Boolean {
        // The && short-circuits, so the cast to FreeTextAnnotation is reached only when the type
        // is FREETEXT.
        return annotation.type == AnnotationType.FREETEXT &&
            (annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
    }

    /**
     * If the annotation type has a registered icon, this will return it.
     *
     * @param annotation the annotation for which the icon should be returned.
     * @return an icon represent the annotation type, or null if the type has no icon.
     */
    fun getAnnotationTypeIcon(annotation: Annotation): Int? {
        // This check runs before the type switch. Any annotation with instant comments, of any
        // type, gets the comment icon, including notes with a custom iconName.
        if (annotation.internal.hasInstantComments()) {
            return R.drawable.pspdf__ic_instant_comment
        }
        return when (annotation.type) {
            AnnotationType.NOTE -> {
                val noteAnnotation = annotation as NoteAnnotation
                // Note icons depend on the stored icon name, with the default note drawable for
                // names outside the bundled map.
                getNoteAnnotationIconRes(noteAnnotation.iconName)
            }
            AnnotationType.HIGHLIGHT -> R.drawable.pspdf__ic_highlight
            AnnotationType.STRIKEOUT -> R.drawable.pspdf__ic_strikeout
            AnnotationType.UNDERLINE -> R.drawable.pspdf__ic_underline
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                // Free text shows a separate icon when its intent marks it as a callout.
                if (freeTextAnnotation.intent ==
                    FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
                ) {
                    R.drawable.pspdf__ic_freetext_callout
                } else {
                    R.drawable.pspdf__ic_freetext
                }
            }
            AnnotationType.SQUIGGLY -> R.drawable.pspdf__ic_squiggly
            AnnotationType.INK -> R.drawable.pspdf__ic_stylus
            AnnotationType.LINK -> R.drawable.pspdf__ic_link
            AnnotationType.CIRCLE -> R.drawable.pspdf__ic_circle
            AnnotationType.LINE -> R.drawable.pspdf__ic_line
            AnnotationType.STAMP -> R.drawable.pspdf__ic_stamp
            AnnotationType.CARET -> R.drawable.pspdf__ic_caret
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> R.drawable.pspdf__ic_richmedia
            AnnotationType.WIDGET -> R.drawable.pspdf__ic_widget
            AnnotationType.FILE -> R.drawable.pspdf__ic_file
            AnnotationType.SQUARE -> R.drawable.pspdf__ic_square
            AnnotationType.SOUND -> R.drawable.pspdf__ic_sound
            AnnotationType.POLYGON -> R.drawable.pspdf__ic_polygon
            AnnotationType.POLYLINE -> R.drawable.pspdf__ic_polyline
            AnnotationType.REDACT -> R.drawable.pspdf__ic_redaction
            // These types, and any type not listed, have no icon, so callers must handle a null
            // result.
            AnnotationType.POPUP -> null
            AnnotationType.WATERMARK -> null
            AnnotationType.TRAPNET -> null
            AnnotationType.TYPE3D -> null
            else -> null
        }
    }

    @JvmStatic
    @StringRes
    fun getTitleForAnnotationTool(annotationTool: AnnotationTool): Int {
        // The eraser, the instant comment tools and the measurement tools get dedicated titles.
        // Every other tool is converted with toAnnotationType and titled by
        // getTitleForAnnotationType. As a result, measurement tools never show the plain line or
        // shape title.
        return when (annotationTool) {
            AnnotationTool.ERASER -> R.string.pspdf__annotation_type_eraser
            AnnotationTool.INSTANT_HIGHLIGHT_COMMENT,
            AnnotationTool.INSTANT_COMMENT_MARKER -> R.string.pspdf__annotation_type_instantComments
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> R.string.pspdf__calibrate_scale
            AnnotationTool.MEASUREMENT_DISTANCE -> R.string.pspdf__annotation_type_measure_distance
            AnnotationTool.MEASUREMENT_PERIMETER -> R.string.pspdf__annotation_type_measure_perimeter
            AnnotationTool.MEASUREMENT_AREA_POLYGON -> R.string.pspdf__annotation_type_measure_polygonal_area
            AnnotationTool.MEASUREMENT_AREA_RECT -> R.string.pspdf__annotation_type_measure_rectangular_area
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE -> R.string.pspdf__annotation_type_measure_elliptical_area
            else -> getTitleForAnnotationType(annotationTool.toAnnotationType())
        }
    }

    /**
     * Return the string ID for the given annotation type that is useful for displaying to user.
     *
     * @param annotationType The annotation type to get the title for.
     */
    @JvmStatic
    @StringRes
    fun getTitleForAnnotationType(annotationType: AnnotationType): Int {
        // Types without a dedicated title, such as NOTE, LINK or WIDGET, all share the generic
        // annotations string.
        return when (annotationType) {
            AnnotationType.HIGHLIGHT -> R.string.pspdf__edit_menu_highlight
            AnnotationType.STRIKEOUT -> R.string.pspdf__edit_menu_strikeout
            AnnotationType.UNDERLINE -> R.string.pspdf__edit_menu_underline
            AnnotationType.FREETEXT -> R.string.pspdf__edit_menu_freetext
            AnnotationType.SQUIGGLY -> R.string.pspdf__edit_menu_squiggly
            AnnotationType.INK -> R.string.pspdf__edit_menu_ink
            AnnotationType.CIRCLE -> R.string.pspdf__annotation_type_circle
            AnnotationType.LINE -> R.string.pspdf__annotation_type_line
            AnnotationType.STAMP -> R.string.pspdf__annotation_type_stamp
            AnnotationType.SQUARE -> R.string.pspdf__annotation_type_square
            AnnotationType.POLYGON -> R.string.pspdf__annotation_type_polygon
            AnnotationType.POLYLINE -> R.string.pspdf__annotation_type_polyline
            AnnotationType.REDACT -> R.string.pspdf__annotation_type_redaction
            else -> R.string.pspdf__annotations
        }
    }

    @JvmStatic
    fun getTitleForContentEditingStylingSheet(
        context: Context,
        activeContentEditingStylingItem: ContentEditingStylingBarItem
    ): String {
        // This when has no else branch, so it must cover every ContentEditingStylingBarItem. A
        // newly added item fails compilation until it gets a title here.
        return when (activeContentEditingStylingItem) {
            ContentEditingStylingBarItem.FONT_COLOR -> context.getString(R.string.pspdf__edit_menu_text_color)
            ContentEditingStylingBarItem.FONT_NAME -> context.getString(R.string.pspdf__picker_font)
            ContentEditingStylingBarItem.FONT_SIZE -> context.getString(R.string.pspdf__size)
            ContentEditingStylingBarItem.LINE_SPACING -> context.getString(R.string.pspdf__content_editing_line_spacing)
        }
    }

    /**
     * Get the default color setting for a particular annotation tool.
     * Calling `getDefaultAnnotationColorSetting(context, annotationTool, AnnotationToolVariant.defaultVariant())`
     * is preferred.
     *
     * @param context        The context.
     * @param annotationTool The annotation tool.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationColorSetting(
        context: Context,
        annotationTool: AnnotationTool
    ): Int {
        // Delegates with the default variant. For INK this returns the highlight color only if
        // that default variant equals the highlighter preset.
        return getDefaultAnnotationColorSetting(
            context,
            annotationTool,
            AnnotationToolVariant.defaultVariant()
        )
    }

    /**
     * Get the default color setting for a particular annotation tool.
     *
     * @param context             The context.
     * @param annotationTool      The annotation tool.
     * @param annotationToolVariant The annotation tool variant.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationColorSetting(
        context: Context,
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant
    ): Int {
        // Colors are resolved through ContextCompat against the given context's resources. The
        // eraser alone returns a fixed transparent value.
        return when (annotationTool) {
            AnnotationTool.ERASER -> Color.TRANSPARENT
            // Both instant comment tools share the highlight default with the highlighter tool.
            AnnotationTool.INSTANT_HIGHLIGHT_COMMENT,
            AnnotationTool.INSTANT_COMMENT_MARKER,
            AnnotationTool.HIGHLIGHT -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            }
            AnnotationTool.INK -> {
                // Ink distinguishes variants. Only a variant equal to the highlighter preset gets
                // the highlight color; the default pen and any other variant get the ink color.
                if (annotationToolVariant ==
                    AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)
                ) {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
                } else {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
                }
            }
            AnnotationTool.FREETEXT -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_freetext)
            }
            AnnotationTool.UNDERLINE -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_underline)
            }
            AnnotationTool.SQUIGGLY -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle)
            }
            AnnotationTool.STRIKEOUT -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout)
            }
            AnnotationTool.REDACTION -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_redaction)
            }
            // Magic ink and the drawn shape tools share the ink default.
            AnnotationTool.MAGIC_INK,
            AnnotationTool.LINE,
            AnnotationTool.SQUARE,
            AnnotationTool.CIRCLE,
            AnnotationTool.POLYGON,
            AnnotationTool.POLYLINE -> {
                ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
            }
            else -> {
                // Any tool not listed above falls back to the highlight color.
                ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            }
        }
    }

    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationFillColorSetting(annotationTool: AnnotationTool): Int {
        // Only the redaction tool starts with a fill, which is black. Every other tool starts with
        // a transparent fill.
        return if (annotationTool == AnnotationTool.REDACTION) Color.BLACK else Color.TRANSPARENT
    }

    /**
     * Returns a string to describe an annotation.
     */
    @JvmStatic
    fun getLocalizedDescriptionForAnnotation(context: Context, annotation: Annotation): String {
        val type = annotation.type
        // This is computed before the switch for every type. For an annotation with instant
        // comments it holds the instant comments label rather than the type name.
        val defaultDescription =
            getDefaultStringForAnnotation(context, type, annotation.internal.hasInstantComments())
        // Most types prefer the contents text and fall back to the type label when contents are
        // null or empty. Markup, ink, stamp, link and the remaining types go through the helpers
        // below, which draw on other fields.
        return when (type) {
            AnnotationType.NOTE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.LINE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.FREETEXT -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            // Text markup can fall back to the text under the markup before using the type label;
            // see getMarkupTextDescription.
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY -> getMarkupTextDescription(annotation, defaultDescription)
            AnnotationType.INK -> getInkDescription(context, annotation, defaultDescription)
            AnnotationType.STAMP -> getStampDescription(annotation, defaultDescription)
            // Screen and rich media annotations ignore their contents and always show the type
            // label.
            AnnotationType.SCREEN -> defaultDescription
            AnnotationType.RICHMEDIA -> defaultDescription
            AnnotationType.FILE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.SQUARE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.CIRCLE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.SOUND -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.POLYGON -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.POLYLINE -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            AnnotationType.REDACT -> {
                annotation.contents.takeUnless { it.isNullOrEmpty() } ?: defaultDescription
            }
            // Links are described by their name, or by the type label when they have no name.
            AnnotationType.LINK -> getDefaultDescription(annotation, defaultDescription)
            // These types, and any unlisted type, are described only by name. Without a name the
            // result is an empty string, not a type label.
            AnnotationType.CARET,
            AnnotationType.WIDGET,
            AnnotationType.POPUP,
            AnnotationType.WATERMARK,
            AnnotationType.TRAPNET,
            AnnotationType.TYPE3D -> getDefaultDescription(annotation, "")
            else -> getDefaultDescription(annotation, "")
        }
    }

    /**
     * Get name to describer for the annotation. This is usually the name of the annotation
     * type. We'll return an empty string for types that have no localized name.
     *
     * @param annotationType The annotation type to get the name for.
     */
    private fun getDefaultStringForAnnotation(
        context: Context,
        annotationType: AnnotationType,
        isCommentRoot: Boolean
    ): String {
        // The comment-root flag overrides the type. For example, a highlight that has instant
        // comments is labelled as instant comments.
        if (isCommentRoot) {
            return LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_instantComments
            )
        }
        return when (annotationType) {
            AnnotationType.NOTE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_note
            )
            AnnotationType.HIGHLIGHT -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_highlight
            )
            AnnotationType.STRIKEOUT -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_strikeout
            )
            AnnotationType.UNDERLINE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_underline
            )
            AnnotationType.FREETEXT -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_freetext
            )
            AnnotationType.SQUIGGLY -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_squiggly
            )
            AnnotationType.INK -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_ink
            )
            AnnotationType.STAMP -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_stamp
            )
            AnnotationType.LINK -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_link
            )
            // These types have no localized type name and yield an empty string, as does any
            // unlisted type.
            AnnotationType.CARET,
            AnnotationType.WIDGET,
            AnnotationType.POPUP,
            AnnotationType.WATERMARK,
            AnnotationType.TRAPNET,
            AnnotationType.TYPE3D -> ""
            AnnotationType.SCREEN -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_screen
            )
            AnnotationType.RICHMEDIA -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_rich_media
            )
            AnnotationType.FILE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_file
            )
            AnnotationType.SQUARE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_square
            )
            AnnotationType.CIRCLE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_circle
            )
            AnnotationType.LINE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_line
            )
            AnnotationType.SOUND -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_sound
            )
            AnnotationType.POLYGON -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_polygon
            )
            AnnotationType.POLYLINE -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_polyline
            )
            AnnotationType.REDACT -> LocalizationUtils.getString(
                context,
                R.string.pspdf__annotation_type_redaction
            )
            else -> ""
        }
    }

    @JvmStatic
    fun getDocumentTitle(context: Context, document: PdfDocument): String {
        // The document must be an InternalPdfDocument, otherwise the cast throws
        // ClassCastException. A document without an image source is titled from its own title.
        // When that title is null or empty, the unnamed-document string is used instead.
        if ((document as InternalPdfDocument).imageDocumentSource == null) {
            val title = document.title
            if (title.isNullOrEmpty()) {
                return LocalizationUtils.getString(
                    context,
                    R.string.pspdf__activity_title_unnamed_document
                )
            }
            return title
        }
        // For image documents, only a null source title falls back to the unnamed-image string. An
        // empty title is returned as it is.
        return document.imageDocumentSource?.let { it.title }
            ?: LocalizationUtils.getString(
                context,
                R.string.pspdf__unnamed_image_document
            )
    }

    fun getAnnotationThickness(annotation: Annotation): Int {
        // Shapes and free text report their border width, while ink and the line-based types
        // report lineWidth. The float is truncated toward zero, so a 2.7 pt width reads as 2.
        // Types without a thickness return INVALID_THICKNESS, which is -1.
        return when (annotation.type) {
            AnnotationType.SQUARE, AnnotationType.CIRCLE, AnnotationType.FREETEXT -> {
                annotation.borderWidth.toInt()
            }
            AnnotationType.INK -> {
                (annotation as InkAnnotation).lineWidth.toInt()
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                (annotation as BaseLineAnnotation).lineWidth.toInt()
            }
            else -> {
                // Thickness not supported on this type of annotation.
                INVALID_THICKNESS
            }
        }
    }

    fun setAnnotationThickness(
        annotation: Annotation,
        value: Int,
        pageSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?
    ): Boolean {
        return when (annotation.type) {
            // The integer is stored as a float, so reading it back through getAnnotationThickness
            // returns the same value.
            AnnotationType.SQUARE, AnnotationType.CIRCLE, AnnotationType.FREETEXT -> {
                annotation.borderWidth = value.toFloat()
                // Free text bounds are recomputed from the configuration only when both pageSize
                // and the registry are supplied. If either is null, only the border width changes.
                if (annotation is FreeTextAnnotation && pageSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(
                        annotation,
                        annotationConfigurationRegistry,
                        pageSize
                    )
                }
                return true
            }
            AnnotationType.INK -> {
                (annotation as InkAnnotation).lineWidth = value.toFloat()
                return true
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                (annotation as BaseLineAnnotation).lineWidth = value.toFloat()
                return true
            }
            else -> {
                return false
            }
        }
    }

    @JvmStatic
    @ColorInt
    fun getAnnotationColor(annotation: Annotation): Int {
        // Stamp colors come from StampDrawableUtils rather than from the annotation's color
        // property. All other types report annotation.color.
        return if (annotation.type == AnnotationType.STAMP) {
            StampDrawableUtils.getStampColor(annotation as StampAnnotation)
        } else {
            annotation.color
        }
    }

    fun setAnnotationTextSize(
        annotation: Annotation,
        value: Int,
        pageSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?
    ): Boolean {
        // Only free text has a text size. The value is stored as a float, and the box is
        // recomputed when a page size and registry are given. Other types are left untouched and
        // return false.
        if (annotation.type == AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).textSize = value.toFloat()
            if (pageSize != null && annotationConfigurationRegistry != null) {
                updateFreeTextSize(annotation, annotationConfigurationRegistry, pageSize)
            }
            return true
        }
        return false
    }

    fun getAnnotationTextSize(annotation: Annotation): Int {
        // The float size is truncated, so 12.5 reads as 12. Annotations that are not free text
        // return -1, the same sentinel used for thickness.
        return if (annotation.type == AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).textSize.toInt()
        } else INVALID_THICKNESS
    }

    @JvmStatic
    fun setLineEnds(
        annotation: Annotation,
        lineEndType1: LineEndType,
        lineEndType2: LineEndType
    ): Boolean {
        // Returns true only when a line end was stored, which happens for callout free text, lines
        // and polylines. Polygons, plain free text and every other type return false and leave the
        // annotation unchanged.
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                return if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    // A callout has only one line end, so only the first value is applied, the
                    // position that getLineEnds reports it in. A free text that is not a callout is
                    // left unchanged.
                    freeTextAnnotation.lineEnd = lineEndType1
                    true
                } else {
                    false
                }
            }
            AnnotationType.LINE -> {
                (annotation as LineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                return true
            }
            AnnotationType.POLYLINE -> {
                (annotation as PolylineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                return true
            }
            else -> return false
        }
    }

    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? {
        // Mirrors setLineEnds: lines and polylines return their stored pair, and callout free text
        // returns a pair built here. Everything else returns null, so null means the type has no
        // line ends.
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    // The callout's single line end is reported first, with NONE as the second
                    // value, the position from where setLineEnds reads it.
                    Pair<LineEndType, LineEndType>(freeTextAnnotation.lineEnd, LineEndType.NONE)
                } else {
                    null
                }
            }
            AnnotationType.LINE -> {
                (annotation as LineAnnotation).lineEnds
            }
            AnnotationType.POLYLINE -> {
                (annotation as PolylineAnnotation).lineEnds
            }
            else -> null
        }
    }

    /**
     * Checks whether this annotation can be dragged.
     *
     * @param annotation The annotation to check.
     * @return `false` if the annotation should not be dragged.
     */
    fun isAnnotationDraggable(annotation: Annotation): Boolean {
        // Text markup types and redactions return false. Every other type, including any type not
        // named here, is draggable.
        return when (annotation.type) {
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY,
            AnnotationType.REDACT -> false
            else -> true
        }
    }

    /**
     * Checks whether the annotation aspect ratio should be kept, which is the case for stamps.
     *
     * @param annotation The annotation to check.
     * @return `true` if the annotation aspect ratio should be protected.
     */
    fun shouldMaintainAnnotationAspectRatio(annotation: Annotation): Boolean {
        return annotation.type == AnnotationType.STAMP
    }

    /**
     * Only resizable annotations that are neither measurements nor line annotations snap to
     * resize guides.
     *
     * @param annotation The annotation to check.
     * @return `true` if the annotation supports snap resize guides.
     */
    fun shouldSnapToResizeGuides(annotation: Annotation): Boolean {
        return annotation.isResizable &&
            !annotation.isMeasurement &&
            annotation.type != AnnotationType.LINE
    }

    /**
     * Checks whether this annotation has a selection box and selection handles.
     *
     * @param annotation The annotation to check.
     * @return `true` if the selection box can be displayed.
     */
    fun hasSelectionBoundingBox(annotation: Annotation): Boolean {
        // Lines and sounds never get a bounding box. Polylines and polygons get one unless they
        // are measurements, and all remaining types always get one.
        return when (annotation.type) {
            AnnotationType.LINE,
            AnnotationType.SOUND -> {
                return false
            }
            AnnotationType.POLYLINE,
            AnnotationType.POLYGON -> {
                return !annotation.isMeasurement
            }
            else -> true
        }
    }

    @JvmStatic
    fun getPoints(annotation: Annotation): List<PointF> {
        return when (annotation.type) {
            AnnotationType.LINE -> {
                // The two line endpoints are stored as a pair and become a two-element list, with
                // points.first before points.second.
                val points = (annotation as LineAnnotation).points
                listOf(points.first, points.second)
            }
            // Free text returns its callout points, which can be empty. Types without points also
            // return an empty list, so an empty result does not tell the two cases apart.
            AnnotationType.FREETEXT -> (annotation as FreeTextAnnotation).callOutPoints
            AnnotationType.POLYLINE -> (annotation as PolylineAnnotation).points
            AnnotationType.POLYGON -> (annotation as PolygonAnnotation).points
            else -> emptyList()
        }
    }

    /**
     * Sets the points of the provided annotation.
     *
     * @param annotation The annotation to be updated.
     * @param points The points for the annotation.
     * @return `true` if the points were successfully applied.
     */
    fun setPoints(
        annotation: Annotation,
        points: List<PointF>,
        avoidCoreSync: Boolean
    ): Boolean {
        return when (annotation.type) {
            AnnotationType.LINE -> {
                // A line needs both endpoints: with fewer than two points nothing changes and
                // false is returned. The public setter uses only points[0] and points[1], while
                // the no-sync path passes the full list.
                if (points.size < 2) {
                    return false
                }
                // For lines, polylines and polygons, avoidCoreSync routes the points through
                // setPointsWithoutCoreSync on the internal object instead of through the public
                // setter.
                if (!avoidCoreSync) {
                    (annotation as LineAnnotation).setPoints(points[0], points[1])
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }
            // Free text applies callout points through its public setter in both modes. It ignores
            // avoidCoreSync and accepts a list of any size.
            AnnotationType.FREETEXT -> {
                (annotation as FreeTextAnnotation).callOutPoints = points
                true
            }
            AnnotationType.POLYLINE -> {
                if (!avoidCoreSync) {
                    (annotation as PolylineAnnotation).points = points
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }
            AnnotationType.POLYGON -> {
                if (!avoidCoreSync) {
                    (annotation as PolygonAnnotation).points = points
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }
            else -> false
        }
    }

    fun getAnnotationFont(annotation: Annotation): Font? {
        // The free text font name is resolved through the system font manager. Other types have no
        // font and return null.
        if (annotation.type == AnnotationType.FREETEXT) {
            val name = (annotation as FreeTextAnnotation).fontName
            return Modules.getSystemFontManager().getFontByName(
                name
            ) ?: if (!name.isNullOrEmpty()) {
                // Unknown font: use a placeholder font instance so its name can still be shown.
                Font(name)
            } else {
                // No font name set.
                null
            }
        }
        return null
    }

    fun setAnnotationFont(
        annotation: Annotation,
        font: Font,
        pageSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?
    ): Boolean {
        // Only the font name is stored, not the Font object. Reading back through
        // getAnnotationFont therefore resolves it by name again.
        if (annotation.type == AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).fontName = font.name
            if (pageSize != null && annotationConfigurationRegistry != null) {
                updateFreeTextSize(annotation, annotationConfigurationRegistry, pageSize)
            }
            return true
        }
        return false
    }

    /**
     * Updates the free text annotation following the annotation configuration for the given page size.
     *
     * @param freeTextAnnotation The annotation to be updated.
     */
    private fun updateFreeTextSize(
        freeTextAnnotation: FreeTextAnnotation,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry,
        pageSize: Size
    ) {
        // Re-applies the registry's configuration to the annotation for the given page size. The
        // border width, text size and font setters above call this after they write their value.
        freeTextAnnotation.updateFollowingConfiguration(
            annotationConfigurationRegistry,
            pageSize,
            null
        )
    }

    @ColorInt
    fun getAnnotationOutlineColor(annotation: Annotation): Int {
        // The redaction accessors below share one pattern. Getters return a neutral value
        // (transparent, false or null) for other types, and setters return false without changing
        // anything.
        return if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).outlineColor
        } else Color.TRANSPARENT
    }

    fun setAnnotationOutlineColor(annotation: Annotation, @ColorInt color: Int): Boolean {
        if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).outlineColor = color
            return true
        }
        return false
    }

    fun getAnnotationRepeatOverlayText(annotation: Annotation): Boolean {
        return if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).shouldRepeatOverlayText()
        } else false
    }

    fun setAnnotationRepeatOverlayText(
        annotation: Annotation,
        repeatOverlayText: Boolean
    ): Boolean {
        if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).setRepeatOverlayText(repeatOverlayText)
            return true
        }
        return false
    }

    fun getAnnotationOverlayText(annotation: Annotation): String? {
        return if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).overlayText
        } else null
    }

    fun setAnnotationOverlayText(annotation: Annotation, overlayText: String?): Boolean {
        if (annotation.type == AnnotationType.REDACT) {
            (annotation as RedactionAnnotation).overlayText = overlayText
            return true
        }
        return false
    }

    /**
     * A null annotation counts as not rendered, and isAnnotationEditable inherits all of these
     * rules.
     */
    @JvmStatic
    fun isAnnotationRendered(annotation: Annotation?): Boolean {
        // Hidden and NOVIEW annotations as well as replies are not rendered.
        return annotation != null && !annotation.hasFlag(AnnotationFlags.HIDDEN) && !annotation.hasFlag(
            AnnotationFlags.NOVIEW
        ) && !annotation.isReply
    }

    @JvmStatic
    fun isAnnotationEditable(annotation: Annotation?): Boolean {
        // Editable means rendered and not READONLY. The explicit null test lets Kotlin smart-cast
        // annotation for the hasFlag call.
        return annotation != null && isAnnotationRendered(annotation) && !annotation.hasFlag(
            AnnotationFlags.READONLY
        )
    }

    @JvmStatic
    fun isAnnotationNoteSupported(annotation: Annotation): Boolean {
        val type = annotation.type
        // Don't allow adding annotation note for free text and note annotations.
        if (type == AnnotationType.FREETEXT || type == AnnotationType.NOTE) {
            return false
        }
        // This return comes before the editability check. Annotations with instant comments
        // therefore accept a note even when they are hidden or read-only.
        if (annotation.internal.hasInstantComments()) {
            return true
        }
        // A non-editable annotation still qualifies when it already has contents. Only a
        // non-editable annotation with null or empty contents is refused.
        if (!isAnnotationEditable(annotation) && annotation.contents.isNullOrEmpty()) {
            return false
        }
        // Disallow editing CAD annotations.
        return if (isAutoCadShxText(annotation)) {
            // Annotations matched by the creator check in isAutoCadShxText are refused even when
            // they are editable.
            false
        } else {
            true
        }
    }

    @JvmStatic
    fun isAutoCadShxText(annotation: Annotation): Boolean {
        // The comparison ignores case, and a null creator compares unequal. Annotations without a
        // creator are never matched.
        val creator = annotation.creator
        // AutoCAD SHX text annotations are recognized by their creator.
        return "AutoCAD SHX Text".equals(creator, ignoreCase = true)
    }

    @JvmStatic
    fun isFormElementFillable(formElement: FormElement?): Boolean {
        // A null element is not fillable. A form element must be neither read-only itself nor have
        // locked contents on its annotation.
        return formElement != null && !formElement.isReadOnly && !formElement.annotation.hasLockedContents()
    }

    fun isSupportedByAnnotationInspector(property: AnnotationProperty): Boolean {
        // The inspector handles every annotation property except the annotation note.
        return property != AnnotationProperty.ANNOTATION_NOTE
    }

    /**
     * Gets expected rendering size in bytes of the image for the given layout params.
     */
    @JvmStatic
    fun getExpectedRenderingSize(layoutParams: ViewGroup.LayoutParams): Int {
        // Only overlay layout params carry a page rectangle; any other params yield 0. The screen
        // size is truncated to Int, clamped by DrawingUtils, then multiplied by 4 bytes per pixel.
        // For example, a 300 × 200 rectangle that needs no clamping gives 240000.
        return if (layoutParams is OverlayLayoutParams) {
            val screenRect = layoutParams.pageRect.screenRect
            val width = DrawingUtils.clampImageWidthToMaximum(screenRect.width().toInt(), -1, null)
            val height = DrawingUtils.clampImageHeightToMaximum(screenRect.height().toInt(), -1, null)
            width * height * 4
        } else 0
    }

    /**
     * Returns a standard description for stamps based on annotation title and contents.
     */
    private fun getStampDescription(annotation: Annotation, defaultDescription: String): String {
        // Joins the stamp title and the contents with ": " only when both exist. Title "A" with
        // contents "B" gives "A: B", either one alone gives that text, and neither gives
        // defaultDescription. Non-stamp annotations contribute their contents only.
        var hasText = false
        val descriptionBuilder = StringBuilder()
        if (annotation is StampAnnotation) {
            val annotationTitle = annotation.title
            if (!annotationTitle.isNullOrEmpty()) {
                descriptionBuilder.append(annotationTitle)
                hasText = true
            }
        }
        val annotationContents = annotation.contents
        if (!annotationContents.isNullOrEmpty()) {
            if (hasText) {
                descriptionBuilder.append(": ")
            }
            descriptionBuilder.append(annotationContents)
        }
        val description = descriptionBuilder.toString()
        return description.ifEmpty {
            defaultDescription
        }
    }

    /**
     * Returns the highlighted text or text contents for markup annotations.
     */
    private fun getMarkupTextDescription(annotation: Annotation, defaultDescription: String): String {
        // Order of preference: contents, then the highlighted text of a TextMarkupAnnotation, then
        // defaultDescription.
        val contents = annotation.contents
        // With instant comments, contents are skipped, so the label comes from the marked text or
        // the instant comments default.
        if (!annotation.internal.hasInstantComments()) {
            if (!contents.isNullOrEmpty()) {
                return contents
            }
        }
        if (annotation is TextMarkupAnnotation) {
            val highlightedText = annotation.highlightedText
            if (highlightedText.isNotEmpty()) {
                return highlightedText
            }
        }
        return defaultDescription
    }

    private fun getInkDescription(context: Context, annotation: Annotation, defaultDescription: String): String {
        val descriptionBuilder = StringBuilder()
        val annotationContents = annotation.contents
        // Non-empty contents are returned on their own, without the line count.
        if (!annotationContents.isNullOrEmpty()) {
            descriptionBuilder.append(annotationContents)
            return descriptionBuilder.toString()
        }
        descriptionBuilder.append(defaultDescription)

        // Otherwise the type label is followed by ", " and the pluralized line count. An
        // annotation typed INK that is not an InkAnnotation keeps only the default.
        if (annotation is InkAnnotation) {
            val inkAnnotation: InkAnnotation = annotation
            val lines = inkAnnotation.lines.size
            // The count is passed twice, once to select the plural form and once as the format
            // argument. With three lines, both arguments are 3.
            val formattedLineCount = LocalizationUtils.getQuantityString(context, R.plurals.pspdf__lines_number, null, lines, lines)
            descriptionBuilder.append(", ").append(formattedLineCount)
        }

        return descriptionBuilder.toString()
    }

    /**
     * Returns the name property of the annotation.
     */
    private fun getDefaultDescription(annotation: Annotation, defaultDescription: String): String {
        // A null or empty name falls back to the given default.
        val annotationName = annotation.name
        return if (annotationName.isNullOrEmpty()) defaultDescription else annotationName
    }

    /**
     * Some note annotation icons may not have names which are already localized. In order to have localized names for
     * default icons they need to have a corresponding resource.
     *
     * @param iconName The annotation note icon name.
     * @return String resource for the name of that icon.
     */
    @JvmStatic
    fun getNoteAnnotationIconDisplayNameRes(iconName: String): Int {
        // String identifiers for supported icons. Non bundled icons will not have a string resource.
        return when (iconName) {
            "Comment" -> R.string.pspdf__note_icon_comment
            "RightPointer" -> R.string.pspdf__note_icon_right_pointer
            "RightArrow" -> R.string.pspdf__note_icon_right_arrow
            "Check" -> R.string.pspdf__note_icon_checkmark
            "Circle" -> R.string.pspdf__note_icon_circle
            "Cross" -> R.string.pspdf__note_icon_cross
            "Insert" -> R.string.pspdf__note_icon_insert_text
            "NewParagraph" -> R.string.pspdf__note_icon_new_paragraph
            "Note" -> R.string.pspdf__note_icon_text_note
            "Paragraph" -> R.string.pspdf__note_icon_paragraph
            "Help" -> R.string.pspdf__note_icon_help
            "Star" -> R.string.pspdf__note_icon_star
            "Key" -> R.string.pspdf__note_icon_key
            else -> // Icon without a string localization.
                0
        }
    }

    @JvmStatic
    fun getAnnotationToolForAnnotation(annotation: Annotation): Pair<AnnotationTool, AnnotationToolVariant> {
        // NONE remains the result only when no branch assigns a tool. That happens for an
        // unmatched type, or for a FREETEXT type whose object is not a FreeTextAnnotation.
        var tool = AnnotationTool.NONE
        when (annotation.type) {
            AnnotationType.LINE -> {
                // Measurement lines split into the calibration tool and the distance tool. The as?
                // cast yields null for an object that is not a LineAnnotation, which falls back to
                // MEASUREMENT_DISTANCE.
                tool = if (annotation.isMeasurement) {
                    (annotation as? LineAnnotation)?.let {
                        if (it.isCalibration) {
                            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION
                        } else {
                            AnnotationTool.MEASUREMENT_DISTANCE
                        }
                    } ?: AnnotationTool.MEASUREMENT_DISTANCE
                } else {
                    AnnotationTool.LINE
                }
            }
            AnnotationType.FREETEXT -> {
                if (annotation is FreeTextAnnotation) {
                    val freeTextAnnotation: FreeTextAnnotation = annotation
                    val points = freeTextAnnotation.callOutPoints
                    // The callout tool is chosen by non-empty callout points, not by the intent
                    // that isAnnotationStyleCallout checks. A callout-intent annotation without
                    // points therefore maps to FREETEXT.
                    tool = if (points.isNotEmpty()) AnnotationTool.FREETEXT_CALLOUT else AnnotationTool.FREETEXT
                }
            }
            AnnotationType.CIRCLE -> {
                tool = if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_ELLIPSE
                } else {
                    AnnotationTool.CIRCLE
                }
            }
            AnnotationType.SQUARE -> {
                tool = if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_RECT
                } else {
                    AnnotationTool.SQUARE
                }
            }
            AnnotationType.POLYGON -> {
                tool = if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_POLYGON
                } else {
                    AnnotationTool.POLYGON
                }
            }
            AnnotationType.POLYLINE -> {
                tool = if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_PERIMETER
                } else {
                    AnnotationTool.POLYLINE
                }
            }
            else -> {
                // Use the first tool whose annotation type matches.
                for (t in AnnotationTool.values()) {
                    // The first tool in AnnotationTool.values() declaration order whose annotation
                    // type matches is chosen. If several tools share a type, reordering the enum
                    // can change the result.
                    if (annotation.type == t.toAnnotationType()) {
                        tool = t
                        break
                    }
                }
            }
        }
        // The variant always comes from the annotation's internal state, whichever branch chose
        // the tool.
        return Pair(tool, annotation.internal.variant)
    }

    @JvmStatic
    fun applyAnnotationCreator(
        annotationPreferences: AnnotationPreferencesManager,
        annotation: Annotation
    ) {
        // Only apply the creator name if the annotation has none set.
        if (annotation.creator == null) {
            // A null preference leaves the creator unset. An existing creator, even an empty
            // string, is never replaced because only null is checked.
            annotationPreferences.getAnnotationCreator()?.let { annotation.creator = it }
        }
    }

    @JvmStatic
    fun setDefaultMeasurementTextProperties(annotation: Annotation) {
        // blockingGet blocks the calling thread until the default annotation font is delivered.
        val font = Modules.getSystemFontManager().getDefaultAnnotationFont().blockingGet().name
        // The 18 pt size equals DEFAULT_TEXT_SIZE_PT but is written as its own literal, so
        // changing one does not change the other.
        val fontSize = 18f
        // Font name, font size and text justification properties.
        annotation.internal.properties.put(1001, font)
        annotation.internal.properties.put(1002, fontSize)
        // Justification is stored as the CENTER ordinal converted to a byte. The stored value
        // therefore depends on the declaration order of FreeTextTextJustification.
        annotation.internal.properties.put(
            1005,
            FreeTextAnnotation.FreeTextTextJustification.CENTER.ordinal.toByte()
        )
    }
}
