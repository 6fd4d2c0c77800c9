/*
 * Collects options for rendering a page, or one region of it, into a bitmap, held in public final
 * fields that only Builder.build can fill. The Builder starts from defaults: white paper,
 * sign-here overlay and cache on, no colors, no drawables and a zero region. Its setters overwrite
 * single values and return the Builder for chaining, and build hands the Builder to the private
 * constructor, which copies every value and gives the configuration its own copy of the drawables
 * list.
 */
package com.pspdfkit.configuration.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for rendering a page (or a region of it) to a bitmap. Created through {@link Builder}.
 */
public final class PageRenderConfiguration {

    /**
     * Kept by reference, not copied: the configuration and whoever built it point to the same
     * Bitmap object.
     */
    @Nullable public final Bitmap reuseBitmap;
    @ColorInt public final int paperColor;
    @Nullable @ColorInt public final Integer formHighlightColor;
    @Nullable @ColorInt public final Integer formItemHighlightColor;
    @Nullable @ColorInt public final Integer formRequiredFieldBorderColor;
    @Nullable @ColorInt public final Integer signHereOverlayBackgroundColor;
    public final boolean toGrayscale;
    public final boolean invertColors;
    public final boolean redactionAnnotationPreviewEnabled;
    public final boolean showSignHereOverlay;
    public final boolean useCache;
    @NonNull public final List<PdfDrawable> renderedDrawables;
    /**
     * The four region fields stay 0 unless Builder.region is called; with region(200, 300, 2000,
     * 2800), regionX is 200, regionY 300, regionFullPageWidth 2000 and regionFullPageHeight 2800.
     */
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;
    public final int regionX;
    public final int regionY;

    private PageRenderConfiguration(@NonNull Builder b) {
        reuseBitmap = b.reuseBitmap;
        paperColor = b.paperColor;
        formHighlightColor = b.formHighlightColor;
        formItemHighlightColor = b.formItemHighlightColor;
        formRequiredFieldBorderColor = b.formRequiredFieldBorderColor;
        signHereOverlayBackgroundColor = b.signHereOverlayBackgroundColor;
        toGrayscale = b.toGrayscale;
        invertColors = b.invertColors;
        redactionAnnotationPreviewEnabled = b.redactionAnnotationPreviewEnabled;
        showSignHereOverlay = b.showSignHereOverlay;
        useCache = b.useCache;
        // A new list is made from the Builder's list, so adding to or removing from the list
        // passed to setRenderedDrawables after build leaves this configuration's list unchanged;
        // the drawables themselves are shared.
        renderedDrawables = new ArrayList<>(b.renderedDrawables);
        regionFullPageWidth = b.regionFullPageWidth;
        regionFullPageHeight = b.regionFullPageHeight;
        regionX = b.regionX;
        regionY = b.regionY;
    }

    /** Builder for {@link PageRenderConfiguration}; white paper, no region, caching on. */
    public static final class Builder {
        @Nullable private Bitmap reuseBitmap;
        @ColorInt private int paperColor = Color.WHITE;
        @Nullable private Integer formHighlightColor;
        @Nullable private Integer formItemHighlightColor;
        @Nullable private Integer formRequiredFieldBorderColor;
        @Nullable private Integer signHereOverlayBackgroundColor;
        private boolean toGrayscale;
        private boolean invertColors;
        private boolean redactionAnnotationPreviewEnabled;
        private boolean showSignHereOverlay = true;
        private boolean useCache = true;
        /**
         * Starts as an empty list, so a configuration built without setRenderedDrawables has an
         * empty list rather than null.
         */
        @NonNull private List<PdfDrawable> renderedDrawables = new ArrayList<>();
        private int regionFullPageWidth;
        private int regionFullPageHeight;
        private int regionX;
        private int regionY;

        @NonNull public Builder reuseBitmap(@Nullable Bitmap bitmap) { reuseBitmap = bitmap; return this; }
        @NonNull public Builder paperColor(@ColorInt int color) { paperColor = color; return this; }
        @NonNull public Builder formHighlightColor(@Nullable @ColorInt Integer color) { formHighlightColor = color; return this; }
        @NonNull public Builder formItemHighlightColor(@Nullable @ColorInt Integer color) { formItemHighlightColor = color; return this; }
        @NonNull public Builder formRequiredFieldBorderColor(@Nullable @ColorInt Integer color) { formRequiredFieldBorderColor = color; return this; }
        @NonNull public Builder signHereOverlayBackgroundColor(@Nullable @ColorInt Integer color) { signHereOverlayBackgroundColor = color; return this; }
        @NonNull public Builder toGrayscale(boolean value) { toGrayscale = value; return this; }
        @NonNull public Builder invertColors(boolean value) { invertColors = value; return this; }
        @NonNull public Builder setRedactionAnnotationPreviewEnabled(boolean value) { redactionAnnotationPreviewEnabled = value; return this; }
        @NonNull public Builder showSignHereOverlay(boolean value) { showSignHereOverlay = value; return this; }
        @NonNull public Builder useCache(boolean value) { useCache = value; return this; }
        /**
         * Stores the caller's list itself; until build copies it, changes the caller makes to that
         * list are seen by the Builder.
         */
        @NonNull public Builder setRenderedDrawables(@NonNull List<PdfDrawable> drawables) { renderedDrawables = drawables; return this; }

        /** Renders only the region at (x, y) of a page drawn at fullPageWidth x fullPageHeight. */
        @NonNull
        public Builder region(int x, int y, int fullPageWidth, int fullPageHeight) {
            // Arguments are stored as given, with no check that the region lies inside the full
            // page size or that the sizes are positive; calling region again replaces all four
            // values.
            regionX = x;
            regionY = y;
            regionFullPageWidth = fullPageWidth;
            regionFullPageHeight = fullPageHeight;
            return this;
        }

        @NonNull
        public PageRenderConfiguration build() {
            // Can be called more than once; each call builds from the Builder's current values.
            return new PageRenderConfiguration(this);
        }
    }
}
