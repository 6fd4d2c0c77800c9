/*
 * Resolves the helper line color once from the context's theme, using the helper line style
 * attribute or the default helper line style, and falls back to the red color resource.
 */
package com.pspdfkit.internal.views.page.handler.styling

import android.content.Context

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.pspdfkit.R

/**
 * Holds the shape drawing helpers theming information.
 */
internal class ShapeDrawingHelpersStyle(val context: Context) {

    @ColorInt
    val helperLineColor: Int

    init {
        // Get our attributes from the current theme
        val attributes = context.theme?.obtainStyledAttributes(
            null,
            R.styleable.pspdf__HelperLine,
            R.attr.pspdf__helperLineStyle,
            R.style.PSPDFKit_HelperLine
        )

        // The red fallback covers both an unset attribute and a null theme, where attributes is
        // null.
        helperLineColor = attributes?.getColor(R.styleable.pspdf__HelperLine_pspdf__helperLineColor,
            ContextCompat.getColor(context, R.color.pspdf__red)) ?: ContextCompat.getColor(context, R.color.pspdf__red)
        // Recycling comes after the color is read, because the typed array can't be used once
        // recycled.
        attributes?.recycle()
    }
}
