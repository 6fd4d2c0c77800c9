/*
 * Resolves the contextual toolbar's seven colors from its style, theme attributes and color
 * resources. If the context has no theme, no attributes are read and every color comes straight
 * from a color resource.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

class ContextualToolbarStyle(val context: Context) {
    @ColorInt
    val alternateBackgroundColor: Int

    @ColorInt
    val backgroundColor: Int

    @ColorInt
    val borderColor: Int

    @ColorInt
    val iconsColor: Int

    @ColorInt
    var iconsColorActivated: Int

    @ColorInt
    val submenuBackgroundColor: Int

    @ColorInt
    val submenuBorderColor: Int

    init {
        // The safe call makes attrs null when the context has no theme, which selects the
        // resource-only branch below.
        val attrs: TypedArray? = context.theme?.obtainStyledAttributes(null, R.styleable.pspdf__ContextualToolbar, R.attr.pspdf__contextualToolbarStyle, R.style.PSPDFKit_ContextualToolbar)
        if (attrs != null) {
            // Background and border fall back to the theme's colorPrimaryDark, then to the dark
            // color resource.
            this.backgroundColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor, androidx.appcompat.R.attr.colorPrimaryDark, R.color.pspdf__color_dark)
            this.borderColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__borderColor, androidx.appcompat.R.attr.colorPrimaryDark, R.color.pspdf__color_dark)
            // Submenu colors fall back to colorPrimary, then to the base color resource.
            this.submenuBackgroundColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color)
            this.submenuBorderColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__submenuBorderColor, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color)
            // Icon colors and the alternate background have no theme-attribute fallback and go
            // straight to a color resource.
            this.iconsColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor, R.color.pspdf__color_white)
            this.iconsColorActivated = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated, R.color.pspdf__color_white)
            this.alternateBackgroundColor = attrs.getColor(context, R.styleable.pspdf__ContextualToolbar_pspdf__alternateBackgroundColor, R.color.pspdf__gray_10)
            // Recycling happens only here, because only this branch obtained an array.
            attrs.recycle()
        } else {
            this.backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark)
            // Without a theme, each border copies its background color rather than resolving a
            // color of its own.
            this.borderColor = this.backgroundColor
            this.submenuBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__color)
            this.submenuBorderColor = this.submenuBackgroundColor
            this.iconsColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
            this.iconsColorActivated = ContextCompat.getColor(context, R.color.pspdf__color_white)
            this.alternateBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__gray_10)
        }
    }
}
