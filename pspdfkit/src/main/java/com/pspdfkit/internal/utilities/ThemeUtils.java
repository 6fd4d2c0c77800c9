package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Reads colours and resource ids from the theme of a context.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Returns the colour the theme sets for the attribute, or 0 when the theme does not set it.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attribute) {
        return readThemeColor(context, attribute, 0);
    }

    /**
     * Returns the colour the theme sets for the attribute, or the given colour resource when the
     * theme does not set it.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attribute, @ColorRes int defaultColorRes) {
        return readThemeColor(context, attribute, ContextCompat.getColor(context, defaultColorRes));
    }

    /**
     * Returns the resource id the theme sets for the attribute (for example a style), or the
     * default id when the theme does not set it.
     */
    public static int getThemeResourceId(@NonNull Context context, @AttrRes int attribute, int defaultResId) {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attribute, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultResId;
    }

    /** The theme's window background colour, white when the theme has none. */
    @ColorInt
    public static int getDefaultBackgroundColor(@NonNull Context context) {
        return getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white);
    }

    @ColorInt
    private static int readThemeColor(@NonNull Context context, @AttrRes int attribute, @ColorInt int defaultColor) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[] {attribute});
        try {
            return attributes.getColor(0, defaultColor);
        } finally {
            attributes.recycle();
        }
    }
}
