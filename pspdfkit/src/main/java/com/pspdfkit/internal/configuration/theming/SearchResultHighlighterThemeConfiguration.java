/*
 * Loads the search-result highlight styling from the theme into public fields once, when
 * constructed: fill and border colors, border width, three separate paddings and the corner-radius
 * ratio with its bounds. Values come from the style named by the theme's search highlighter style
 * attribute, or else from the fallback style. Anything still unset takes a library resource, or a
 * constant for the ratio. All reads precede the single recycle, and nothing updates the fields
 * afterwards.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

@SuppressWarnings("TypeParameterHidesVisibleType")
public final class SearchResultHighlighterThemeConfiguration {
    public int searchResultBackgroundColor;
    public int searchResultBorderColor;
    public int searchResultBorderWidth;
    public int searchResultPadding;
    public int searchResultAnnotationPadding;
    public int searchResultAnimationPadding;
    public float searchResultCornerRadiusToHeightRatio;
    public int searchResultMinCornerRadius;
    public int searchResultMaxCornerRadius;

    /**
     * Fallback applied only when the theme leaves the ratio attribute unset.
     */
    private static final float DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO = 0.1f;

    public SearchResultHighlighterThemeConfiguration(@NonNull Context context) {
        final Resources resources = context.getResources();
        final TypedArray attributesArray = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__SearchResultHighlighter,
                R.attr.pspdf__searchResultHighlighterStyle,
                R.style.PSPDFKit_SearchResultHighlighter);
        searchResultBackgroundColor = attributesArray.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        searchResultBorderColor = attributesArray.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));
        // The border width rounds and keeps any non-zero size at least one pixel, while the
        // paddings below truncate; a 0.4px value yields 1 for the width but 0 for a padding.
        searchResultBorderWidth = attributesArray.getDimensionPixelSize(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));
        searchResultPadding = attributesArray.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));
        // Annotation padding and plain padding are separate theme attributes with separate
        // resource fallbacks, so overriding one leaves the other at its default.
        searchResultAnnotationPadding = attributesArray.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));
        searchResultAnimationPadding = attributesArray.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));
        searchResultCornerRadiusToHeightRatio = attributesArray.getFloat(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusToHeightRatio,
                DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO);
        // The styleable names these CornerRadiusMin and CornerRadiusMax, unlike the field names;
        // both are read independently with no check that min does not exceed max.
        searchResultMinCornerRadius = attributesArray.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMin,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
        searchResultMaxCornerRadius = attributesArray.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMax,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));
        // Recycled only after every field is read, since the array must not be used afterwards.
        attributesArray.recycle();
    }
}
