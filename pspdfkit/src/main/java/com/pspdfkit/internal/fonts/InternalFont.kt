package com.pspdfkit.internal.fonts

import androidx.annotation.DrawableRes
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * A standard PDF font family that the native core carries for content editing but Android has no
 * typeface for. Font pickers show it as an image of its name ([getFontDrawable]).
 */
internal class InternalFont private constructor(
    name: String,
    @DrawableRes private val fontDrawable: Int
) : Font(name) {

    @DrawableRes
    fun getFontDrawable(): Int = fontDrawable

    companion object {
        private val fonts = listOf(
            InternalFont("Courier", R.drawable.pspdf__font_courier),
            InternalFont("Helvetica", R.drawable.pspdf__font_helvetica),
            InternalFont("Times", R.drawable.pspdf__font_times)
        )

        /** The internal font of the family, matched without regard to case; null for other families. */
        @JvmStatic
        fun getByName(name: String): InternalFont? = fonts.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
