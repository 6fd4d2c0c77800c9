/*
 * Reads the property inspector's visual settings once from a context and keeps them as immutable
 * values behind getters. Item height, background, text and error colors and the search bar flag
 * come from the inspector's styled attributes, with resource or constant fallbacks. The disabled
 * text color, text size, preview height and paddings come straight from resources, and the accent
 * color comes from the theme. Instances are created only through from().
 */
package com.pspdfkit.internal.views.inspector.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper;

/** Class representing style of the property inspector. */
public class PropertyInspectorStyle {

    private final int itemHeight;
    @ColorInt private final int backgroundColor;
    @ColorInt private final int textColor;
    private final int errorColor;
    private final int disabledTextColor;
    private final float textSize;
    private final int horizontalPadding;
    private final int verticalPadding;
    private final int previewHeight;
    private final boolean searchBarVisible;
    @ColorInt private final int accentColor;

    /**
     * Each call reads the attributes and resources again; nothing is cached between calls.
     */
    @NonNull
    public static PropertyInspectorStyle from(@NonNull final Context context) {
        return new PropertyInspectorStyle(context);
    }

    private PropertyInspectorStyle(@NonNull final Context context) {
        TypedArray typedArray = PropertyInspectorViewHelper.getPropertyInspectorStyle(context);

        // Uses the inspector item height resource when the style doesn't set the attribute.
        itemHeight =
                typedArray.getDimensionPixelSize(
                        R.styleable.pspdf__PropertyInspector_pspdf__itemHeight,
                        context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));

        // Falls back to white background and gray text when the style leaves these attributes
        // unset.
        backgroundColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        errorColor =
                typedArray.getColor(
                        R.styleable.pspdf__PropertyInspector_pspdf__errorColor,
                        ContextCompat.getColor(context, R.color.pspdf__color_error));
        // Taken from a fixed color resource, so the inspector style cannot change it.
        disabledTextColor = ContextCompat.getColor(context, R.color.pspdf__inspector_text_color_disabled);
        // The search bar stays hidden unless the style turns it on.
        searchBarVisible = typedArray.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
        // Recycled after the last typed-array read; every later value comes from resources or the
        // theme, not from this array.
        typedArray.recycle();

        // Passes the dark color resource as the fallback for a theme without colorAccent.
        accentColor = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color_dark);
        // Kept as a float in raw pixels, unlike the other sizes, which are rounded to whole
        // pixels.
        textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);
        previewHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public int getDisabledTextColor() {
        return disabledTextColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    @ColorInt
    public int getAccentColor() {
        return accentColor;
    }

    public boolean isSearchBarVisible() {
        return searchBarVisible;
    }
}
