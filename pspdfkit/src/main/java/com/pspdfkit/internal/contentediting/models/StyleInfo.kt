package com.pspdfkit.internal.contentediting.models

import android.content.Context
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A character style of text block content. As a change to apply, each null value leaves that part
 * of the style as it is.
 */
@Serializable
class StyleInfo(
    val fontRef: FontRef? = null,
    val colorInt: Int? = null,
    /** False when the face of [fontRef] is not available and another one is used to show it. */
    @SerialName("fontResolved")
    val isFontResolved: Boolean = true
) {
    /** The point size as the font size picker lists it: whole sizes without decimals. */
    val formattedPointSize: String?
        get() = fontRef?.size?.let { size ->
            if (size % 1f == 0f) size.toInt().toString() else String.format(Locale.US, "%.1f", size)
        }

    @Suppress("UNUSED_PARAMETER")
    fun getFontNameForDisplay(context: Context): String = fontRef?.family ?: ""

    /** This style with the values set in [changes] replacing its own. */
    fun mergedWith(changes: StyleInfo): StyleInfo = StyleInfo(
        FontRef(changes.fontRef?.family ?: fontRef?.family, changes.fontRef?.size ?: fontRef?.size),
        changes.colorInt ?: colorInt,
        if (changes.fontRef?.family != null) changes.isFontResolved else isFontResolved
    )

    override fun equals(other: Any?): Boolean =
        other is StyleInfo && other.fontRef?.family == fontRef?.family && other.fontRef?.size == fontRef?.size &&
            other.colorInt == colorInt && other.isFontResolved == isFontResolved

    override fun hashCode(): Int = listOf(fontRef?.family, fontRef?.size, colorInt, isFontResolved).hashCode()

    override fun toString(): String = "StyleInfo(family=${fontRef?.family}, size=${fontRef?.size}, color=$colorInt)"
}
