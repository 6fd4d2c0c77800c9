/*
 * Resolves the link-annotation highlighter's colors, border width, paddings and corner-radius
 * rules from the current theme once, at construction, into public fields that callers read
 * directly. Values come from the style named by the theme's highlighter style attribute, or else
 * from the fallback style. Any attribute still unset takes a library resource or, for the ratio, a
 * constant. The fields are never refreshed, so a later theme change needs a new instance.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

@SuppressWarnings("TypeParameterHidesVisibleType")
public final class LinkAnnotationHighlighterThemeConfiguration {
    public int highlightedBackgroundColor;
    public int highlightedBorderColor;
    public int highlightedBorderWidth;
    public int highlightedLinkAnnotationPadding;
    public int highlightedLinkAnnotationAnimationPadding;
    public float highlightedRectangleCornerRadiusToHeightRatio;
    public int highlightedRectangleMinCornerRadius;
    public int highlightedRectangleMaxCornerRadius;

    /**
     * Fallback used only when the theme leaves the ratio attribute unset; unlike the other
     * defaults it is a constant, not a resource.
     */
    private static final float DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO = 0.1f;

    public LinkAnnotationHighlighterThemeConfiguration(@NonNull Context context) {
        final Resources resources = context.getResources();
        // A null attribute set means values come only from the theme and the styles, never from a
        // view's XML attributes.
        final TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__LinkAnnotationHighlighter, R.attr.pspdf__linkAnnotationHighlighterStyle,
                R.style.PSPDFKit_LinkAnnotationHighlighter);
        //noinspection ResourceType
        highlightedBackgroundColor = attributesArray.getColor(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        //noinspection ResourceType
        highlightedBorderColor = attributesArray.getColor(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));
        //noinspection ResourceType
        highlightedBorderWidth = attributesArray.getDimensionPixelSize(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__highlighted_border_width));
        // Paddings use getDimensionPixelOffset, which truncates, whereas the border width uses
        // getDimensionPixelSize, which rounds and keeps any non-zero size at least one pixel; a
        // 0.4px value gives 0 here but 1 for the border width.
        highlightedLinkAnnotationPadding = attributesArray.getDimensionPixelOffset(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_padding));
        highlightedLinkAnnotationAnimationPadding = attributesArray.getDimensionPixelOffset(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_animation_padding));
        highlightedRectangleCornerRadiusToHeightRatio = attributesArray.getFloat(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleCornerRadiusToHeightRatio,
                DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO);
        // Minimum and maximum radius are read independently, and nothing here checks that the
        // minimum does not exceed the maximum.
        highlightedRectangleMinCornerRadius = attributesArray.getDimensionPixelOffset(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMinCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_min_corner_radius));
        highlightedRectangleMaxCornerRadius = attributesArray.getDimensionPixelOffset(
                R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMaxCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_max_corner_radius));
        // Recycling hands the array back to the framework, so it must follow the last read.
        attributesArray.recycle();
    }
}
