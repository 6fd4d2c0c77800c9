package com.pspdfkit.internal.rendering.options;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about how a region of the current page should be rendered.
 */
public class PageRegionRenderOptions extends BaseRenderOptions {

    /** The X coordinate of the bitmap's top-left origin on the full page. */
    @IntRange(from = 0)
    public final int x;

    /** The Y coordinate of the bitmap's top-left origin on the full page. */
    @IntRange(from = 0)
    public final int y;

    /** Width of the full size page in the current scale. */
    @IntRange(from = 0)
    public final int fullPageWidth;

    /** Height of the full size page in the current scale. */
    @IntRange(from = 0)
    public final int fullPageHeight;

    /**
     * Private so instances come only from Builder.build(). All four region values share the scale
     * of the full page, so x plus the bitmap width should stay within fullPageWidth for the region
     * to lie on the page.
     */
    private PageRegionRenderOptions(
            @NonNull InternalPdfDocument document,
            int pageIndex,
            int priority,
            @Nullable Bitmap reuseBitmap,
            int bitmapWidth,
            int bitmapHeight,
            int paperColor,
            @ColorInt @Nullable Integer formHighlightColor,
            @ColorInt @Nullable Integer formItemHighlightColor,
            @ColorInt @Nullable Integer formRequiredFieldBorderColor,
            @ColorInt @Nullable Integer signHereOverlayBackgroundColor,
            boolean invertColors,
            boolean toGrayscale,
            @Nullable ArrayList<Integer> excludedAnnotations,
            @NonNull ArrayList<AnnotationType> excludedAnnotationTypes,
            @NonNull List<PdfDrawable> customPdfDrawables,
            boolean drawRedactAsRedacted,
            boolean showSignHereOverlay,
            int x,
            int y,
            int fullPageWidth,
            int fullPageHeight,
            boolean dontRenderText) {
        super(
                document,
                pageIndex,
                priority,
                reuseBitmap,
                bitmapWidth,
                bitmapHeight,
                paperColor,
                formHighlightColor,
                formItemHighlightColor,
                formRequiredFieldBorderColor,
                signHereOverlayBackgroundColor,
                invertColors,
                toGrayscale,
                excludedAnnotations,
                excludedAnnotationTypes,
                customPdfDrawables,
                drawRedactAsRedacted,
                showSignHereOverlay,
                dontRenderText);
        // Region values are stored as given; nothing here checks that they are non-negative or
        // that the region fits the page.
        this.x = x;
        this.y = y;
        this.fullPageWidth = fullPageWidth;
        this.fullPageHeight = fullPageHeight;
    }

    /**
     * Region fields default to 0, so a builder with no region values set describes a zero-sized
     * page with its origin at the top-left corner.
     */
    public static class Builder extends BaseRenderOptions.Builder<PageRegionRenderOptions, Builder> {

        @IntRange(from = 0)
        int x;

        @IntRange(from = 0)
        int y;

        @IntRange(from = 0)
        int fullPageWidth;

        @IntRange(from = 0)
        int fullPageHeight;

        /**
         * @param document  the document to render
         * @param pageIndex a page index to render
         */
        public Builder(@NonNull final InternalPdfDocument document, final int pageIndex) {
            super(document, pageIndex);
        }

        /**
         * Applies the given page render configuration, including its region values.
         *
         * @param pageRenderConfiguration the configuration to apply
         * @return A builder object
         */
        @NonNull
        @Override
        public Builder withPageRenderConfiguration(@NonNull final PageRenderConfiguration pageRenderConfiguration) {
            // The region values are set after the superclass has applied its part, so they take
            // the configuration's values even when the base builder touched the same builder. The
            // narrower return type of the base call is what lets the region setters chain here.
            return super.withPageRenderConfiguration(pageRenderConfiguration)
                    .fullPageWidth(pageRenderConfiguration.regionFullPageWidth)
                    .fullPageHeight(pageRenderConfiguration.regionFullPageHeight)
                    .x(pageRenderConfiguration.regionX)
                    .y(pageRenderConfiguration.regionY);
        }

        /**
         * Set X coordinate of bitmap rectangle on page.
         *
         * @param x the X coordinate of the destination bitmap's top-left corner on the full page,
         *          measured in the current scale
         * @return A builder object
         */
        public Builder x(@IntRange(from = 0) int x) {
            this.x = x;
            return this;
        }

        /**
         * Set Y coordinate of bitmap rectangle on page.
         *
         * @param y the Y coordinate of the destination bitmap's top-left corner on the full page,
         *          measured in the current scale
         * @return A builder object
         */
        public Builder y(@IntRange(from = 0) int y) {
            this.y = y;
            return this;
        }

        /**
         * Set a full page width.
         *
         * @param pageWidth the width of the full page, measured in the current scale
         * @return A builder object
         */
        public Builder fullPageWidth(@IntRange(from = 0) int pageWidth) {
            this.fullPageWidth = pageWidth;
            return this;
        }

        /**
         * Set a full page height.
         *
         * @param pageHeight the height of the full page, measured in the current scale
         * @return A builder object
         */
        public Builder fullPageHeight(@IntRange(from = 0) int pageHeight) {
            this.fullPageHeight = pageHeight;
            return this;
        }

        /**
         * Builds an immutable parameter object that fully describes how the page region should be rendered.
         */
        @NonNull
        @Override
        public PageRegionRenderOptions build() {
            // Argument order must match the private constructor exactly, because many neighbouring
            // parameters share a type and a swap would still compile.
            return new PageRegionRenderOptions(
                    document,
                    pageIndex,
                    priority,
                    reuseBitmap,
                    bitmapWidth,
                    bitmapHeight,
                    paperColor,
                    formHighlightColor,
                    formItemHighlightColor,
                    formRequiredFieldBorderColor,
                    signHereOverlayBackgroundColor,
                    invertColors,
                    toGrayscale,
                    excludedAnnotations,
                    excludedAnnotationTypes,
                    pdfDrawables,
                    drawRedactAsRedacted,
                    showSignHereOverlay,
                    x,
                    y,
                    fullPageWidth,
                    fullPageHeight,
                    dontRenderText);
        }

        /**
         * Lets chained calls inherited from the base builder keep returning this subtype.
         */
        @NonNull
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
