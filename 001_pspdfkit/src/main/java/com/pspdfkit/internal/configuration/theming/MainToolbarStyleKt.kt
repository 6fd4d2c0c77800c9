@file:JvmName("MainToolbarStyleKt")

package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R

fun getToolbarTheme(context: Context): Int {
    val attrs = getMainToolbarStyleAttributes(context)
    // Without a toolbar theme in the style, the dark AppCompat action bar overlay is used.
    val toolbarTheme = attrs.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar)
    attrs.recycle()
    return toolbarTheme
}

/**
 * The caller owns the returned array and has to recycle it after reading.
 */
internal fun getMainToolbarStyleAttributes(context: Context): TypedArray {
    return context.theme.obtainStyledAttributes(null, R.styleable.pspdf__MainToolbar, R.attr.pspdf__mainToolbarStyle, R.style.PSPDFKit_MainToolbar)
}
