/*
 * Captures the scrollable thumbnail bar's border colors, thumbnail size, margin, aspect-ratio flag
 * and selection border width from the theme in one constructor pass, storing them in public
 * mutable fields. Each value comes from the style referenced by the bar's style attribute, or else
 * from the fallback style, or else from an individual library resource, black or true.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class ScrollableThumbnailBarThemeConfiguration {

    @ColorInt
    public int borderColor;

    @ColorInt
    public int selectedBorderColor;

    /**
     * The range annotation documents a floor of one pixel, but the constructor does not enforce
     * it, so a zero dimension in the theme resolves to 0.
     */
    @IntRange(from = 1)
    public int thumbnailWidth;

    @IntRange(from = 1)
    public int thumbnailHeight;

    public int thumbnailMargin;

    public int selectionBorderWidth;

    public boolean usePageAspectRatio;

    private static final int[] ATTRS = R.styleable.pspdf__ScrollableThumbnailBar;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__scrollableThumbnailBarStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_ScrollableThumbnailBar;

    public ScrollableThumbnailBarThemeConfiguration(@NonNull Context context) {

        // A null attribute set restricts lookup to the theme and the styles, ignoring any view
        // XML.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);

        this.borderColor = typedArray.getColor(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailBorderColor,
                ContextCompat.getColor(context, android.R.color.black)
        );

        this.selectedBorderColor = typedArray.getColor(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__color)
        );

        this.thumbnailWidth = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_width)
        );

        this.thumbnailHeight = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_height)
        );

        this.usePageAspectRatio = typedArray.getBoolean(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__usePageAspectRatio,
                true
        );

        this.thumbnailMargin = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailMargin,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_margin)
        );

        // The field holds twice the styled width rather than the width itself: a 3px theme value
        // is stored as 6, so anything reading this field gets the doubled figure.
        this.selectionBorderWidth = 2 * typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectionBorderWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_selection_border_width)
        );

        // Must come after the last read, since the recycled array may be reused by the framework.
        typedArray.recycle();
    }
}
