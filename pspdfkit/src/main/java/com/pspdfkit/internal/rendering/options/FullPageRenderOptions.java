/*
 * Render options for whole pages, adding a cachePage flag to the common settings of
 * BaseRenderOptions. The Builder defaults cachePage to true, takes it from
 * PageRenderConfiguration.useCache when withPageRenderConfiguration is used, and in build forwards
 * it together with every shared field, including dontRenderText, to the private constructor.
 */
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
 * Options for rendering full pages.
 */
public class FullPageRenderOptions extends BaseRenderOptions {

    /** Whether the rendered page should be cached. */
    public final boolean cachePage;

    /**
     * Private, so instances come only from Builder.build; cachePage and dontRenderText are
     * adjacent booleans, so a swapped pair of arguments would still compile.
     */
    private FullPageRenderOptions(
        @NonNull InternalPdfDocument document,
        int pageIndex,
        int priority,
        @Nullable Bitmap reuseBitmap,
        int bitmapWidth,
        int bitmapHeight,
        int paperColor,
        @Nullable @ColorInt Integer formHighlightColor,
        @Nullable @ColorInt Integer formItemHighlightColor,
        @Nullable @ColorInt Integer formRequiredFieldBorderColor,
        @Nullable @ColorInt Integer signHereOverlayBackgroundColor,
        boolean invertColors,
        boolean toGrayscale,
        @Nullable ArrayList<Integer> excludedAnnotations,
        @NonNull ArrayList<AnnotationType> excludedAnnotationTypes,
        @NonNull List<PdfDrawable> customPdfDrawables,
        boolean drawRedactAsRedacted,
        boolean showSignHereOverlay,
        boolean cachePage,
        boolean dontRenderText
    ) {
        // dontRenderText comes from the builder here, unlike DocumentEditorPageRenderOptions,
        // which fixes it to false.
        super(document, pageIndex, priority, reuseBitmap, bitmapWidth, bitmapHeight, paperColor, formHighlightColor, formItemHighlightColor, formRequiredFieldBorderColor, signHereOverlayBackgroundColor, invertColors, toGrayscale, excludedAnnotations, excludedAnnotationTypes, customPdfDrawables, drawRedactAsRedacted, showSignHereOverlay, dontRenderText);

        this.cachePage = cachePage;
    }

    // Builder /////////////////////////////////////////////////////////////////////////////////////

    public static class Builder extends BaseRenderOptions.Builder<FullPageRenderOptions, FullPageRenderOptions.Builder> {

        /**
         * Caching stays on unless cachePage(false) is called or a configuration with useCache
         * false is applied.
         */
        boolean cachePage = true;

        public Builder(@NonNull InternalPdfDocument document, @IntRange(from = 0) int pageIndex) {
            super(document, pageIndex);
        }

        @NonNull
        @Override
        public FullPageRenderOptions.Builder withPageRenderConfiguration(@NonNull PageRenderConfiguration config) {
            // The base method sets the shared fields first, then the cache flag is read from the
            // same configuration, so one call covers both.
            return super.withPageRenderConfiguration(config)
                .cachePage(config.useCache);
        }

        public FullPageRenderOptions.Builder cachePage(boolean cachePage) {
            this.cachePage = cachePage;
            // Returns this directly, since the return type is already this Builder.
            return this;
        }

        @NonNull
        @Override
        public FullPageRenderOptions build() {
            return new FullPageRenderOptions(document, pageIndex, priority, reuseBitmap, bitmapWidth, bitmapHeight, paperColor, formHighlightColor,
                                             formItemHighlightColor, formRequiredFieldBorderColor, signHereOverlayBackgroundColor, invertColors, toGrayscale,
                                             excludedAnnotations, excludedAnnotationTypes, pdfDrawables, drawRedactAsRedacted, showSignHereOverlay, cachePage,
                                             dontRenderText);
        }

        @NonNull
        @Override
        protected FullPageRenderOptions.Builder getThis() {
            return this;
        }
    }
}
