/*
 * Reads the title overlay text color once, at construction, from the theme's activity overlay
 * style.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.R

class ActivityOverlayStyle(val context: Context) {
    @ColorInt
    val activityTitleTextColor: Int

    init {
        val attrs = context.theme.obtainStyledAttributes(null, R.styleable.pspdf__PdfActivityOverlay, R.attr.pspdf__PdfActivityOverlayStyle, 0)
        // Falls back to the white color resource when the attribute is unset or not a color.
        this.activityTitleTextColor = attrs.getColor(context, R.styleable.pspdf__PdfActivityOverlay_pspdf__activityTitleOverlayColor, R.color.pspdf__color_white)
        attrs.recycle()
    }
}
