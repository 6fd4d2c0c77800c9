package com.pspdfkit.internal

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
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.annotations.drawing.StampDrawableUtils
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.model.title
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import java.util.Collections

internal object NoteIconRegistry {
    @JvmField
    val colorPalette: List<Int> = Collections.unmodifiableList(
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

    /**
     * The first entry, zero, stands for "no color". Unlike colorPalette, this list has no brown
     * entry, so indexes into the two lists do not line up.
     */
    val colorPaletteWithNone: List<Int> = Collections.unmodifiableList(
        listOf(
            0,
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

    @JvmField
    val noteColors: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.rgb(255, 238, 88),
            Color.rgb(255, 167, 38),
            Color.rgb(239, 83, 80),
            Color.rgb(236, 64, 122),
            Color.rgb(66, 165, 245),
            Color.rgb(102, 187, 106)
        )
    )

    val accentColors: List<Int> = Collections.unmodifiableList(
        listOf(
            Color.rgb(244, 67, 54),
            Color.rgb(139, 195, 74),
            Color.rgb(33, 150, 243),
            Color.rgb(252, 237, 140),
            Color.rgb(233, 30, 99),
            Color.rgb(250, 250, 250),
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(33, 33, 33)
        )
    )

    @JvmField
    val presetColors: List<Int> = Collections.unmodifiableList(
        listOf(
            0xFF7A000E.toInt(),
            0xFF35581A.toInt(),
            0xFF141B4F.toInt(),
            0xFF32246D.toInt(),
            0xFFC9A043.toInt(),
            Color.rgb(244, 67, 54), // red
            Color.rgb(139, 195, 74), // green
            Color.rgb(33, 150, 243), // blue
            Color.rgb(252, 237, 140), // yellow
            Color.rgb(233, 30, 99), // pink
            0xFF58000A.toInt(),
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(0, 0, 0)
        )
    )

    /**
     * This list holds only the selectable note icon names. "Key" is absent here but still has a
     * drawable and a string resource, so a note already carrying that icon name still resolves.
     */
    val iconNames: List<String> = Collections.unmodifiableList(
        listOf(
            "Comment",
            "RightPointer",
            "RightArrow",
            "Check",
            "Circle",
            "Cross",
            "Insert",
            "NewParagraph",
            "Note",
            "Paragraph",
            "Help",
            "Star"
        )
    )

    /**
     * Keys must match the names in iconNames exactly, including case; any name that is missing
     * falls back to the default note icon.
     */
    private val noteIconResources: Map<String, Int> = Collections.unmodifiableMap(
        mapOf(
            "Comment" to R.drawable.pspdf__note_icon_comment,
            "RightPointer" to R.drawable.pspdf__note_icon_right_pointer,
            "RightArrow" to R.drawable.pspdf__note_icon_right_arrow,
            "Check" to R.drawable.pspdf__note_icon_check,
            "Circle" to R.drawable.pspdf__note_icon_circle,
            "Cross" to R.drawable.pspdf__note_icon_cross,
            "Insert" to R.drawable.pspdf__note_icon_insert,
            "NewParagraph" to R.drawable.pspdf__note_icon_new_paragraph,
            "Note" to R.drawable.pspdf__note_icon_note,
            "Paragraph" to R.drawable.pspdf__note_icon_paragraph,
            "Help" to R.drawable.pspdf__note_icon_help,
            "Star" to R.drawable.pspdf__note_icon_star,
            "Key" to R.drawable.pspdf__note_icon_key
        )
    )
    private val defaultNoteIconRes = R.drawable.pspdf__note_icon_note
    private val instantCommentIconRes = R.drawable.pspdf__note_icon_instant_comment

    private val fileIconResources: Map<String, Int> = Collections.unmodifiableMap(
        mapOf(
            "Graph" to R.drawable.pspdf__file_icon_graph,
            "Paperclip" to R.drawable.pspdf__file_icon_paperclip,
            "PushPin" to R.drawable.pspdf__file_icon_push_pin,
            "Tag" to R.drawable.pspdf__file_icon_tag
        )
    )
    private val defaultFileIconRes = R.drawable.pspdf__file_icon_paperclip

    @JvmStatic
    fun getNoteIconRes(iconName: String): Int {
        // Unknown icon names fall back to the note icon instead of failing.
        return noteIconResources[iconName] ?: defaultNoteIconRes
    }

    @JvmStatic
    fun getAnnotationIconRes(annotation: Annotation): Int {
        // Notes with instant comments always use the instant comment icon, whatever their icon
        // name. Any type other than note, file or sound throws.
        return when (annotation) {
            is NoteAnnotation -> when (annotation.internal.hasInstantComments()) {
                true -> instantCommentIconRes
                else -> getNoteIconRes(annotation.iconName)
            }
            is FileAnnotation -> fileIconResources[annotation.iconName] ?: defaultFileIconRes
            is SoundAnnotation -> R.drawable.pspdf__ic_sound
            else -> throw IllegalArgumentException("Only note and file annotations are supported.")
        }
    }

    @JvmStatic
    @StringRes
    fun getAnnotationTypeStringRes(annotationType: AnnotationType): Int {
        return when (annotationType) {
            AnnotationType.HIGHLIGHT -> R.string.pspdf__edit_menu_highlight
            AnnotationType.STRIKEOUT -> R.string.pspdf__edit_menu_strikeout
            AnnotationType.UNDERLINE -> R.string.pspdf__edit_menu_underline
            AnnotationType.SQUIGGLY -> R.string.pspdf__edit_menu_squiggly
            AnnotationType.FREETEXT -> R.string.pspdf__edit_menu_freetext
            AnnotationType.INK -> R.string.pspdf__edit_menu_ink
            AnnotationType.LINE -> R.string.pspdf__annotation_type_line
            AnnotationType.STAMP -> R.string.pspdf__annotation_type_stamp
            AnnotationType.SQUARE -> R.string.pspdf__annotation_type_square
            AnnotationType.CIRCLE -> R.string.pspdf__annotation_type_circle
            AnnotationType.POLYGON -> R.string.pspdf__annotation_type_polygon
            AnnotationType.POLYLINE -> R.string.pspdf__annotation_type_polyline
            AnnotationType.REDACT -> R.string.pspdf__annotation_type_redaction
            else -> R.string.pspdf__annotations
        }
    }

    @JvmStatic
    @ColorInt
    fun getDefaultColor(context: Context, annotationTool: AnnotationTool): Int {
        return getDefaultColorForVariant(context, annotationTool, AnnotationToolVariant.defaultVariant())
    }

    @JvmStatic
    @ColorInt
    fun getDefaultColorForVariant(context: Context, annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): Int {
        return when (annotationTool) {
            AnnotationTool.HIGHLIGHT, AnnotationTool.INSTANT_HIGHLIGHT_COMMENT, AnnotationTool.INSTANT_COMMENT_MARKER -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_highlight
            )
            AnnotationTool.UNDERLINE -> ContextCompat.getColor(context, R.color.pspdf__color_default_underline)
            AnnotationTool.STRIKEOUT -> ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout)
            AnnotationTool.SQUIGGLY -> ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle)
            AnnotationTool.FREETEXT -> ContextCompat.getColor(context, R.color.pspdf__color_default_freetext)
            AnnotationTool.INK -> {
                when {
                    // Only the highlighter preset of the ink tool gets the highlight color; every
                    // other ink variant gets the ink color.
                    annotationToolVariant == AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER) -> ContextCompat.getColor(
                        context,
                        R.color.pspdf__color_default_highlight
                    )
                    else -> ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
                }
            }
            AnnotationTool.MAGIC_INK -> ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
            // The eraser has no color, so zero is returned.
            AnnotationTool.ERASER -> 0
            AnnotationTool.REDACTION -> ContextCompat.getColor(context, R.color.pspdf__color_default_redaction)
            AnnotationTool.POLYLINE, AnnotationTool.POLYGON, AnnotationTool.CIRCLE, AnnotationTool.SQUARE, AnnotationTool.LINE -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_ink
            )
            else -> ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
        }
    }

    @JvmStatic
    @ColorInt
    fun getToolColorOverride(annotationTool: AnnotationTool): Int {
        return when (annotationTool) {
            // Only redaction forces a color; zero means no override.
            AnnotationTool.REDACTION -> Color.BLACK
            else -> 0
        }
    }

    @JvmStatic
    fun getAnnotationDescription(context: Context, annotation: Annotation): String {
        val annotationType = annotation.type
        val defaultDescription = when {
            // Instant comments take priority over the annotation type, so any annotation carrying
            // them gets the instant comment label.
            annotation.internal.hasInstantComments() -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_instantComments, null)
            annotationType == AnnotationType.NOTE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note, null)
            annotationType == AnnotationType.HIGHLIGHT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight, null)
            annotationType == AnnotationType.STRIKEOUT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout, null)
            annotationType == AnnotationType.UNDERLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline, null)
            annotationType == AnnotationType.FREETEXT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext, null)
            annotationType == AnnotationType.SQUIGGLY -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly, null)
            annotationType == AnnotationType.INK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink, null)
            annotationType == AnnotationType.LINK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link, null)
            annotationType == AnnotationType.CIRCLE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle, null)
            annotationType == AnnotationType.LINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line, null)
            annotationType == AnnotationType.STAMP -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp, null)
            annotationType == AnnotationType.RICHMEDIA -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_rich_media, null)
            annotationType == AnnotationType.SCREEN -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen, null)
            annotationType == AnnotationType.FILE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file, null)
            annotationType == AnnotationType.SQUARE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square, null)
            annotationType == AnnotationType.SOUND -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound, null)
            annotationType == AnnotationType.POLYGON -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon, null)
            annotationType == AnnotationType.POLYLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline, null)
            annotationType == AnnotationType.REDACT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_redaction, null)
            else -> ""
        }

        when (annotationType) {
            // Use contents, else annotation type string as descriptive text.
            AnnotationType.NOTE,
            AnnotationType.FREETEXT,
            AnnotationType.CIRCLE,
            AnnotationType.LINE,
            AnnotationType.FILE,
            AnnotationType.SQUARE,
            AnnotationType.SOUND,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.REDACT -> {
                val contents = annotation.contents
                return if (!contents.isNullOrEmpty()) {
                    contents
                } else {
                    defaultDescription
                }
            }

            // Use contents, else highlighted text, else annotation type string
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY -> {
                var description = defaultDescription
                val contents = annotation.contents
                // With instant comments the contents are skipped, and the highlighted text, or
                // else the instant comment label, is used instead.
                if (!annotation.internal.hasInstantComments() && !contents.isNullOrEmpty()) {
                    description = contents
                } else if (annotation is TextMarkupAnnotation) {
                    val textMarkupAnnotation = annotation
                    val text = textMarkupAnnotation.highlightedText
                    // An empty highlighted text keeps the type label rather than returning an
                    // empty description.
                    if (text.isNotEmpty()) {
                        description = text
                    }
                }
                return description
            }
            AnnotationType.INK -> {
                val contents = annotation.contents
                return if (!contents.isNullOrEmpty()) {
                    contents
                } else {
                    // With no contents, the line count is appended to the type label, for example
                    // an ink annotation with 3 lines gives the ink label, a comma, and the plural
                    // string for 3 lines.
                    val description = StringBuilder(defaultDescription)
                    if (annotation is InkAnnotation) {
                        val inkAnnotation = annotation
                        val lineCount = inkAnnotation.lines.size
                        description
                            .append(", ")
                            .append(
                                LocalizationUtils.getQuantityString(
                                    context,
                                    R.plurals.pspdf__lines_number,
                                    null,
                                    lineCount,
                                    *arrayOf(lineCount)
                                )
                            )
                    }
                    description.toString()
                }
            }

            // use name, else annotation type string.
            AnnotationType.LINK -> return getNonEmptyName(annotation, defaultDescription)
            AnnotationType.STAMP -> {
                // The ": " separator is only written when a title came first, so a stamp with only
                // contents gets no leading separator. An empty title and empty contents fall back
                // to the type label.
                var hasTitle = false
                val description = StringBuilder()
                if (annotation is StampAnnotation) {
                    val stampAnnotation = annotation
                    val title = stampAnnotation.title
                    if (!title.isNullOrEmpty()) {
                        description.append(title)
                        hasTitle = true
                    }
                }

                val contents = annotation.contents
                if (!contents.isNullOrEmpty()) {
                    if (hasTitle) {
                        description.append(": ")
                    }
                    description.append(contents)
                }

                val stampDescription = description.toString()
                return if (stampDescription.isEmpty()) {
                    defaultDescription
                } else {
                    stampDescription
                }
            }
            AnnotationType.RICHMEDIA,
            AnnotationType.SCREEN -> return defaultDescription
            else -> return getNonEmptyName(annotation, "")
        }
    }

    @JvmStatic
    fun getDocumentTitle(context: Context, document: PdfDocument): String {
        // The cast throws for any PdfDocument that is not an InternalPdfDocument. A document with
        // a source is named from that source; otherwise the document title is used, with an
        // unnamed label when it is null or empty.
        val documentSource = (document as InternalPdfDocument).documentSource
        return if (documentSource == null) {
            val documentTitle = document.getTitle()

            if (documentTitle == null || documentTitle.isEmpty()) {
                LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document, null)
            } else {
                documentTitle
            }
        } else {
            documentSource.title ?: LocalizationUtils.getString(
                context,
                R.string.pspdf__unnamed_image_document,
                null
            )
        }
    }

    @JvmStatic
    @ColorInt
    fun getAnnotationColor(annotation: Annotation): Int {
        // Stamps compute their color through StampDrawableUtils rather than the plain color property.
        return if (annotation.getType() === AnnotationType.STAMP) {
            StampDrawableUtils.getStampColor(annotation as StampAnnotation)
        } else {
            annotation.getColor()
        }
    }

    @JvmStatic
    fun setLineEnds(
        annotation: Annotation,
        lineEndType1: LineEndType,
        lineEndType2: LineEndType
    ): Boolean {
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                // Only callout free text has a line end, and it takes the first end type; the
                // second is ignored. Non-callout free text falls through and returns false.
                if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    freeTextAnnotation.lineEnd = lineEndType1
                    // Callout free text annotations have a single line end.
                    return true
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
            else -> {
                return false
            }
        }
        return false
    }

    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? {
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                if (freeTextAnnotation.intent === FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    // Callout free text stores one line end, reported as the first of the pair,
                    // with NONE filling the second slot.
                    return Pair(freeTextAnnotation.lineEnd, LineEndType.NONE)
                }
            }
            AnnotationType.LINE -> {
                return (annotation as LineAnnotation).lineEnds
            }
            AnnotationType.POLYLINE -> {
                return (annotation as PolylineAnnotation).lineEnds
            }
            else -> return null
        }
        return null
    }

    @JvmStatic
    fun getAnnotationPoints(annotation: Annotation): List<PointF> {
        when (annotation.type) {
            AnnotationType.FREETEXT -> return (annotation as FreeTextAnnotation).getCallOutPoints()
            AnnotationType.LINE -> {
                val pointF = (annotation as LineAnnotation).points
                // A line's two points are flattened into a list of exactly two.
                return listOf(pointF.first, pointF.second)
            }
            AnnotationType.POLYGON -> return (annotation as PolygonAnnotation).getPoints()
            AnnotationType.POLYLINE -> return (annotation as PolylineAnnotation).getPoints()
            else -> return emptyList()
        }
    }

    @JvmStatic
    fun isDisplayable(annotation: Annotation?): Boolean {
        // The argument is force-unwrapped, so a null annotation throws here; isEditable checks for
        // null before calling this. Replies are never displayable even when no hide flag is set.
        return (
            !annotation!!.hasFlag(AnnotationFlags.HIDDEN) &&
                !annotation.hasFlag(AnnotationFlags.NOVIEW) &&
                !annotation.isReply
            )
    }

    @JvmStatic
    fun isEditable(annotation: Annotation?): Boolean {
        // Editable requires displayable first, so hidden, no-view and reply annotations are never
        // editable even without the read-only flag.
        return annotation != null && isDisplayable(annotation) &&
            !annotation.hasFlag(AnnotationFlags.READONLY)
    }

    /**
     * Returns whether the given annotation's contents should be shown or not.
     */
    @JvmStatic
    fun shouldDisplayContents(annotation: Annotation): Boolean {
        // FREETEXT and NOTE never show contents here. Otherwise instant comments always show, and
        // an annotation shows when it is editable or has contents, unless its creator matches
        // "AutoCAD SHX Text" ignoring case.
        return (
            annotation.getType() !== AnnotationType.FREETEXT &&
                annotation.getType() !== AnnotationType.NOTE && (
                annotation.internal.hasInstantComments() ||
                    ((isEditable(annotation) || !annotation.contents.isNullOrEmpty()) && !"AutoCAD SHX Text".equals(
                        annotation.getCreator(),
                        ignoreCase = true
                    ))
                )
            )
    }

    /** `true` if the given [FormElement] is not null, not read-only and its annotation is not locked.  */
    @JvmStatic
    fun isFormElementEditable(formElement: FormElement?): Boolean {
        return (
            formElement != null &&
                !formElement.isReadOnly() &&
                !formElement.annotation.hasLockedContents()
            )
    }

    @JvmStatic
    fun getOverlayBufferSize(layoutParams: ViewGroup.LayoutParams): Int {
        // Only overlay params carry a page rect; any other layout params yield a zero-byte buffer.
        return if (layoutParams is OverlayLayoutParams) {
            val screenRect = layoutParams.pageRect.screenRect
            val boundingRectWidth = DrawingUtils.clampImageWidthToMaximum(
                screenRect.width().toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                null
            )
            // The height is computed from the screen rect height, so the buffer size matches the
            // page's on-screen dimensions.
            val boundingRectHeight = DrawingUtils.clampImageHeightToMaximum(
                screenRect.height().toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                null
            )
            // Four bytes per pixel.
            4 * boundingRectWidth * boundingRectHeight
        } else {
            0
        }
    }

    /**
     * Null and empty names are treated alike and both fall back to the default.
     */
    private fun getNonEmptyName(annotation: Annotation, defaultName: String): String {
        val annotationName = annotation.getName()
        return if (annotationName.isNullOrEmpty()) defaultName else annotationName
    }

    /**
     * Get the string resource corresponding to [iconName]. If the corresponding string resource was not found, a `0` resource ID will be returned.
     */
    @JvmStatic
    fun getNoteIconStringRes(iconName: String): Int {
        // Names must match exactly; any other name returns zero, which is not a valid resource ID.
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
            else -> 0
        }
    }

    fun getToolAndVariant(annotation: Annotation): Pair<AnnotationTool, AnnotationToolVariant> {
        var tool = AnnotationTool.NONE
        if (annotation.type == AnnotationType.FREETEXT) {
            if (annotation is FreeTextAnnotation) {
                tool = if (annotation.callOutPoints.isNotEmpty()) AnnotationTool.FREETEXT_CALLOUT else AnnotationTool.FREETEXT
            }
        } else {
            // The first tool whose annotation type matches wins, so the declaration order of
            // AnnotationTool decides which tool is reported when several tools share a type. If
            // nothing matches, the tool stays NONE.
            for (toolToTest in AnnotationTool.values()) {
                if (annotation.type == toolToTest.toAnnotationType()) {
                    tool = toolToTest
                    break
                }
            }
        }

        // The variant comes from the annotation itself, not from the tool lookup, so a NONE tool
        // can still be paired with a stored variant.
        return Pair(tool, annotation.internal.variant)
    }
}
