package com.pspdfkit.internal.configuration.theming

import android.content.Context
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
        // The attributes come from the same helper as getToolbarTheme, so both read one style.
        val attrs = getMainToolbarStyleAttributes(context)
        this.backgroundColor = attrs.getColor(context, R.styleable.pspdf__MainToolbar_pspdf__backgroundColor, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color)
        this.textColor = attrs.getColor(context, R.styleable.pspdf__MainToolbar_pspdf__textColor, R.color.pspdf__color_white)
        // Without a popup theme in the style, the light AppCompat overlay is used.
        this.popupTheme = attrs.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light)
        attrs.recycle()
    }
}
