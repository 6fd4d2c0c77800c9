/*
 * Groups lazily built toolbar styles for one context and gives the TypedArray color helpers that
 * the style classes use. Each helper takes an explicit style value first and falls back to
 * defaults after it. The style classes obtain a TypedArray, read their colors through these
 * helpers and then recycle the array.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

class ActivityTheme(val context: Context) {
    /**
     * Built on first access and then reused, so each toolbar style reads the theme at most once
     * per ActivityTheme.
     */
    val contextualToolbarTheme: ContextualToolbarStyle by lazy {
        ContextualToolbarStyle(context)
    }

    val mainToolbarStyle: MainToolbarStyle by lazy {
        MainToolbarStyle(context)
    }
}

/**
 * The lookup order is the styled attribute if it is set and color-typed, then the theme attribute,
 * then the color resource.
 */
fun TypedArray.getColor(context: Context, @StyleableRes styleAttribute: Int, @AttrRes defaultThemeAttribute: Int, @ColorRes defaultColor: Int): Int {
    return if (hasValue(styleAttribute) && isColorType(styleAttribute)) {
        getColor(styleAttribute, 0)
    } else {
        val typedValue = TypedValue()
        // Resolving with references followed puts the final value in data; if the theme does not
        // define the attribute, the packaged color resource is used instead.
        if (context.theme.resolveAttribute(defaultThemeAttribute, typedValue, true)) typedValue.data else ContextCompat.getColor(context, defaultColor)
    }
}

fun TypedArray.getColor(context: Context, @StyleableRes styleAttribute: Int, @ColorRes defaultColor: Int): Int {
    return if (hasValue(styleAttribute) && isColorType(styleAttribute)) {
        getColor(styleAttribute, 0)
    } else {
        ContextCompat.getColor(context, defaultColor)
    }
}

// Accepts null, integer/color values and strings (such as color state list references).
fun TypedArray.isColorType(@StyleableRes styleAttribute: Int): Boolean {
    // A missing index makes getValue return false, so the attribute counts as not a color.
    val typedValue = TypedValue()
    return getValue(styleAttribute, typedValue) &&
        (typedValue.type == TypedValue.TYPE_NULL ||
            (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) ||
            typedValue.type == TypedValue.TYPE_STRING)
}
