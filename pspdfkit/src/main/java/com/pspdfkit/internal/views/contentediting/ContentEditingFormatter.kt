package com.pspdfkit.internal.views.contentediting

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.FontRef
import com.pspdfkit.internal.contentediting.models.StyleInfo

/**
 * Applies the styles the content editing styling bar and inspector pick to the edited text.
 */
interface ContentEditingFormatter {

    /** The font sizes offered to pick from, in points. */
    val availableFontSizes: List<Int>

    /** Applies the set values of [styleInfo] to the selection, or to the text typed next. */
    fun applyFormat(styleInfo: StyleInfo)

    fun setTextAlignment(alignment: Alignment)

    fun setLineSpacing(lineSpacing: Float)

    fun setFaceName(faceName: String) = applyFormat(StyleInfo(fontRef = FontRef(family = faceName)))

    fun setFontSize(fontSize: Int) = applyFormat(StyleInfo(fontRef = FontRef(size = fontSize.toFloat())))

    fun setFontColor(@ColorInt color: Int) = applyFormat(StyleInfo(colorInt = color))

    @Suppress("UNUSED_PARAMETER")
    fun createAvailableFontSizes(context: Context): List<Int> = DEFAULT_FONT_SIZES

    companion object {
        private val DEFAULT_FONT_SIZES = listOf(6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 64, 72)
    }
}
