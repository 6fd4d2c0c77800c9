/*
 * Reads the static thumbnail bar's background, the bar and thumbnail border colors, thumbnail size
 * and aspect-ratio flag from the theme into public fields at construction. Each attribute falls
 * back first to the fallback style, then to a library resource, black or true. The values are not
 * updated afterwards.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class StaticThumbnailBarThemeConfiguration {

    @ColorInt
    public int backgroundColor;

    @ColorInt
    public int thumbnailBorderColor;

    @ColorInt
    public int thumbnailSelectedBorderColor;

    /**
     * Colors the bar's own border, distinct from the per-thumbnail border colors above; it is read
     * last, but read order does not matter because each value is independent.
     */
    @ColorInt
    public int borderColor;

    /**
     * Only documented as at least one pixel; a zero dimension from the theme is stored as 0
     * without any check.
     */
    @IntRange(from = 1)
    public int thumbnailWidth;

    @IntRange(from = 1)
    public int thumbnailHeight;

    public boolean usePageAspectRatio;

    private static final int[] ATTRS = R.styleable.pspdf__ThumbnailBar;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__thumbnailBarStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_ThumbnailBar;

    public StaticThumbnailBarThemeConfiguration(@NonNull Context context) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);

        // Background and selected thumbnail border fall back to the same library color, so without
        // theme overrides they match.
        this.backgroundColor = typedArray.getColor(
                R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color)
        );

        this.thumbnailBorderColor = typedArray.getColor(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor,
                ContextCompat.getColor(context, android.R.color.black)
        );

        this.thumbnailSelectedBorderColor = typedArray.getColor(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailSelectedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__color)
        );

        this.thumbnailWidth = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)
        );

        this.thumbnailHeight = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)
        );

        this.usePageAspectRatio = typedArray.getBoolean(
                R.styleable.pspdf__ThumbnailBar_pspdf__usePageAspectRatio,
                true
        );

        this.borderColor = typedArray.getColor(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBarBorderColor,
                ContextCompat.getColor(context, android.R.color.black)
        );

        // Must follow the final read, because the array is handed back to the framework.
        typedArray.recycle();
    }

}
