/*
 * Reads the text-selection highlight color and the colors of the left and right handles from the
 * theme into public fields, falling back to a library color resource for each attribute, then
 * recycles the lookup array.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

@SuppressWarnings("TypeParameterHidesVisibleType")
public final class TextSelectionThemeConfiguration {

    @ColorInt
    public int highlightColor;

    @ColorInt
    public int leftHandleColor;

    @ColorInt
    public int rightHandleColor;

    public TextSelectionThemeConfiguration(@NonNull Context context) {
        // Values come from the style referenced by the theme's text-selection style attribute, or
        // else from the fallback style; the null attribute set skips view XML.
        final TypedArray attributesArray = context.getTheme()
                .obtainStyledAttributes(null, R.styleable.pspdf__TextSelection, R.attr.pspdf__textSelectionStyle, R.style.PSPDFKit_TextSelection);
            highlightColor = attributesArray.getColor(R.styleable.pspdf__TextSelection_pspdf__highlightColor,
                    ContextCompat.getColor(context, R.color.pspdf__text_selection_highlight_color));
            leftHandleColor = attributesArray.getColor(R.styleable.pspdf__TextSelection_pspdf__leftHandleColor,
                    ContextCompat.getColor(context, R.color.pspdf__text_selection_left_handle_color));
            rightHandleColor = attributesArray.getColor(R.styleable.pspdf__TextSelection_pspdf__rightHandleColor,
                    ContextCompat.getColor(context, R.color.pspdf__text_selection_right_handle_color));
        // Called after all three colors are read; the array must not be used once recycled.
        attributesArray.recycle();
    }
}
