/*
 * Reads the popup toolbar's background color and its enabled and disabled item tints from the
 * context's theme once, at construction, and exposes them as public final fields.
 */
package com.pspdfkit.internal.ui.popup;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Reads the popup toolbar colors from the current theme.
 */
public class PopupToolbarThemeConfiguration {

    /**
     * The styleable set, theme attribute and default style passed to obtainStyledAttributes; the
     * default style applies only when the theme leaves pspdf__popupToolbarStyle unset.
     */
    @StyleableRes
    private static final int[] ATTRIBUTES = R.styleable.pspdf__PopupToolbar;
    @AttrRes
    private static final int ATTRIBUTES_RESOURCE = R.attr.pspdf__popupToolbarStyle;
    @StyleRes
    private static final int DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_PopupToolbar;

    @ColorInt
    public final int backgroundColor;
    @ColorInt
    public final int itemTint;
    /**
     * Tint for disabled items; unlike the other two colors, its fallback comes from the dark
     * toolbar's disabled-tint color resource.
     */
    @ColorInt
    public final int itemTintDisabled;

    public PopupToolbarThemeConfiguration(@NonNull final Context context) {
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE);

        // Each color falls back to a library color resource when the resolved style does not
        // define that attribute.
        backgroundColor = attributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__backgroundColor, ContextCompat
                .getColor(context, R.color.pspdf__popup_toolbar_background_color));
        itemTint = attributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTint, ContextCompat.getColor(context,
                R.color.pspdf__popup_toolbar_item_tint));
        itemTintDisabled = attributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTintDisabled, ContextCompat
                .getColor(context, R.color.pspdf__dark_popup_toolbar_item_tint_disabled));

        // Recycled after the last read; the array must not be used after this point.
        attributes.recycle();
    }
}
