/*
 * Reads the main toolbar's background color, text color and popup theme from its style. The
 * toolbar theme is read separately by a standalone function. Both read through a shared helper
 * that returns a fresh TypedArray, which each caller must recycle after reading.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.pspdfkit.R

class MainToolbarStyle(val context: Context) {
    @StyleRes
    val popupTheme: Int

    @ColorInt
    val backgroundColor: Int

    @ColorInt
    val textColor: Int

    init {
        val attrs = getMainToolbarStyleAttributes(context)
        this.backgroundColor = attrs.getColor(context, R.styleable.pspdf__MainToolbar_pspdf__backgroundColor, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color)
        this.textColor = attrs.getColor(context, R.styleable.pspdf__MainToolbar_pspdf__textColor, R.color.pspdf__color_white)
        // If the style does not set it, the light AppCompat overlay is used.
        this.popupTheme = attrs.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light)
        attrs.recycle()
    }
}

fun getToolbarTheme(context: Context): Int {
    val attrs = getMainToolbarStyleAttributes(context)
    // If the style does not set it, the dark AppCompat action bar overlay is used.
    val toolbarTheme = attrs.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar)
    attrs.recycle()
    return toolbarTheme
}

/**
 * Defaults come from the main toolbar style attribute, then the packaged MainToolbar style, and
 * the caller owns the returned array.
 */
internal fun getMainToolbarStyleAttributes(context: Context): TypedArray {
    return context.theme.obtainStyledAttributes(null, R.styleable.pspdf__MainToolbar, R.attr.pspdf__mainToolbarStyle, R.style.PSPDFKit_MainToolbar)
}
