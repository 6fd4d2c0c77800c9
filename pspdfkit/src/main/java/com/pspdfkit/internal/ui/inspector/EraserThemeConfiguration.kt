package com.pspdfkit.internal.ui.inspector

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

internal class EraserThemeConfiguration(val context: Context) {

    /** Outline color of the eraser. */
    @ColorInt
    val eraserOutlineColor: Int

    companion object {
        /** Array of attributes for the style applied to the eraser. */
        @StyleableRes
        private val ATTRIBUTES: IntArray = R.styleable.pspdf__EraserTool

        /** Attribute that should be set to a style resource that contains attributes from [ATTRIBUTES]. */
        @AttrRes
        private val ATTRIBUTES_RESOURCE: Int = R.attr.pspdf__eraserStyle

        /** Style resource that will be used by default if [ATTRIBUTES_RESOURCE] is not defined. */
        @StyleRes
        private val DEFAULT_STYLE_RESOURCE: Int = R.style.PSPDFKit_EraserTool
    }

    init {
        // With no attribute set, values come from the style named by the theme's eraser style
        // attribute, or from the default style when the theme does not set it.
        val attrs = with (context.theme) {
            obtainStyledAttributes(null,
                ATTRIBUTES,
                ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE)
        }

        with (attrs) {
            // Falls back to the dark gray color resource when the style gives no outline color.
            eraserOutlineColor = getColor(
                R.styleable.pspdf__EraserTool_pspdf__eraserOutlineColor,
                ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
            )

            // The typed array must be recycled, so every value is read into a field before this
            // call.
            recycle()
        }
    }
}
