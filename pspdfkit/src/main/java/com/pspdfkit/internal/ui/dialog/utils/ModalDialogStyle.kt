/*
 * Supplies a dialog and its title bar with theme-based looks: the bar colour comes from the
 * theme's colorPrimary attribute, with pspdf__color passed as the default, while title text and
 * icons are fixed white. Sizes are converted from sp and dp to pixels once, at construction, so
 * they follow the context's display density.
 */
package com.pspdfkit.internal.ui.dialog.utils

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Colours, sizes and icons of a modal dialog and its title bar, taken from the theme.
 */
open class ModalDialogStyle(context: Context) : DialogTitleView.DialogTitleViewStyle {
    @ColorInt
    override val titleColor: Int = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color)

    @ColorInt
    override val titleTextColor: Int = Color.WHITE

    @ColorInt
    override val titleIconsColor: Int = Color.WHITE

    override val titleTextSize: Float = ViewUtils.spToPx(context, 18f).toFloat()

    override val titleHeight: Int = ViewUtils.dpToPx(context, 56)

    /**
     * Not part of the title view style interface; 4 dp becomes 8 px at a density of 2.
     */
    val cornerRadius: Int = ViewUtils.dpToPx(context, 4)

    @DrawableRes
    override val closeButtonIcon: Int = R.drawable.pspdf__ic_close

    @DrawableRes
    override val backButtonIcon: Int = R.drawable.pspdf__ic_arrow_back
}
