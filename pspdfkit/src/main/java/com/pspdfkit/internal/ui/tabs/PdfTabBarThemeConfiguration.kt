/*
 * Resolves the tab bar's colors and pixel sizes once, at construction, from the current theme. The
 * init block reads each value from one styled-attribute array and falls back to a resource color
 * or dimension when the theme leaves it unset. It then recycles the array. All properties are
 * read-only afterwards, so a theme change needs a new instance.
 */
package com.pspdfkit.internal.ui.tabs

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * A theme configuration holder for the tab bar, read from the `pspdf__TabBar` styleable.
 */
internal class PdfTabBarThemeConfiguration(private val context: Context) {

    @ColorInt
    val backgroundColor: Int

    @ColorInt
    val tabColor: Int

    @ColorInt
    val tabIndicatorColor: Int

    @ColorInt
    val tabTextColor: Int

    @ColorInt
    val tabTextColorSelected: Int

    @ColorInt
    val tabIconColor: Int

    @ColorInt
    val tabIconColorSelected: Int

    @Px
    val tabBarHeight: Int

    @Px
    val tabBarItemMarginWidth: Int

    @Px
    val tabBarMinimumWidth: Int

    @Px
    val tabBarMaximumWidth: Int

    @Px
    val tabBarTextSize: Int

    init {
        // With no attribute set, values come only from the theme: first from the style named by
        // the theme attribute in attributesResource, otherwise from defaultStyleResource.
        val styledAttributes = context.theme.obtainStyledAttributes(
            null,
            attributes,
            attributesResource,
            defaultStyleResource,
        )

        backgroundColor = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )
        // Unlike the other colors, this falls back to transparent rather than a resource color, so
        // tabs show the bar background unless a theme sets it.
        tabColor = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabColor,
            Color.TRANSPARENT,
        )
        tabIndicatorColor = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent),
        )
        tabTextColor = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light),
        )
        tabTextColorSelected = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        tabIconColor = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light),
        )
        tabIconColorSelected = styledAttributes.getColor(
            R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        // Dimension attributes resolve to whole pixels; the fallback resource dimensions are
        // converted the same way, so both sources yield comparable values.
        tabBarHeight = styledAttributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height),
        )
        tabBarMinimumWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width),
        )
        tabBarMaximumWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width),
        )
        tabBarTextSize = styledAttributes.getDimensionPixelSize(
            R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size),
        )
        // This value is not read from the styleable, so themes cannot override it; it always comes
        // from the dimension resource.
        tabBarItemMarginWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)

        // Must run after the last read, because the TypedArray may not be used once recycled.
        styledAttributes.recycle()
    }

    /**
     * Fixed lookup keys for obtainStyledAttributes, shared by every instance.
     */
    companion object {
        @StyleableRes
        private val attributes: IntArray = R.styleable.pspdf__TabBar

        @AttrRes
        private val attributesResource: Int = R.attr.pspdf__tabBarStyle

        @StyleRes
        private val defaultStyleResource: Int = R.style.PSPDFKit_TabBar
    }
}
