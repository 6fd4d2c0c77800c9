/*
 * Holds the fixed settings shared by every kind of page render request: document and page, queue
 * priority, target bitmap size or bitmap to reuse, colors for paper, form highlighting and the
 * sign-here overlay, inversion and grayscale, what to leave out, and extra drawables. Each
 * subclass adds its own fields and pairs with a Builder subclass; the generic B type and getThis
 * let every shared setter return the subclass builder, so chains keep access to subclass setters.
 * Builder fields start at defaults, setters overwrite them, and build hands them all to the
 * package-private constructor, which stores them as given.
 */
package com.pspdfkit.internal.rendering.options;

import android.graphics.Bitmap;
import android.graphics.Color;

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
 * Common rendering options from which all actual options inherit.
 */
public abstract class BaseRenderOptions {

    /**
     * The document that the page should be rendered from.
     */
    @NonNull public final InternalPdfDocument document;

    /**
     * The page that should be rendered.
     */
    @IntRange(from = 0) public final int pageIndex;

    /**
     * Priority of the task in the renderer's queue.
     */
    public final int priority;

    /**
     * Bitmap that should be reused to render the page to.
     */
    @Nullable public final Bitmap reuseBitmap;

    /**
     * The width of the bitmap for this page.
     */
    @IntRange(from = 0) public final int bitmapWidth;
    /**
     * The height of the bitmap for this page.
     */
    @IntRange(from = 0) public final int bitmapHeight;

    /**
     * Color of the page.
     */
    @ColorInt public final int paperColor;
    /**
     * Color used in fill in form mode for form element highlighting.
     */
    @ColorInt @Nullable public final Integer formHighlightColor;
    /**
     * Color used in fill in form mode for form items element highlighting.
     */
    @ColorInt @Nullable public final Integer formItemHighlightColor;
    /**
     * Color used in fill in form mode to draw borders around required form fields.
     */
    @ColorInt @Nullable public final Integer formRequiredFieldBorderColor;
    /**
     * Color of the "Sign Here" overlay background.
     */
    @ColorInt @Nullable public final Integer signHereOverlayBackgroundColor;

    /**
     * Determine if colors should be inverted.
     */
    public final boolean invertColors;

    /**
     * Whether the page should be rendered in grayscale.
     */
    public final boolean toGrayscale;

    /**
     * List of annotations that should not be rendered.
     */
    @Nullable public final ArrayList<Integer> excludedAnnotations;
    /**
     * List of annotations types that should not be rendered.
     */
    @NonNull public final ArrayList<AnnotationType> excludedAnnotationTypes;
    /**
     * List of pdf drawables that should be rendered.
     */
    @NonNull public final List<PdfDrawable> pdfDrawables;

    /**
     * Whether annotation redaction preview should be drawn as redacted or not.
     */
    public final boolean drawRedactAsRedacted;

    /**
     * Whether the "Sign Here" overlay should be shown.
     */
    public final boolean showSignHereOverlay;

    /**
     * Whether rendering of text should be skipped.
     */
    public final boolean dontRenderText;

    // Builder /////////////////////////////////////////////////////////////////////////////////////

    public abstract static class Builder<T extends BaseRenderOptions, B extends Builder<T, B>> {

        /**
         * Fixed when the builder is created; every other field has a default and a setter.
         */
        @NonNull final InternalPdfDocument document;
        @IntRange(from = 0) final int pageIndex;

        /**
         * Used when priority is never set.
         */
        int priority = 3;

        /**
         * Null unless reuseBitmap or withPageRenderConfiguration sets it.
         */
        @Nullable Bitmap reuseBitmap = null;

        /**
         * Both sizes stay 0 until set explicitly; withPageRenderConfiguration does not touch them.
         */
        @IntRange(from = 0) int bitmapWidth = 0;
        @IntRange(from = 0) int bitmapHeight = 0;
        /**
         * Paper defaults to white.
         */
        @ColorInt int paperColor = Color.WHITE;

        /**
         * These four colors stay null unless a setter assigns them, and a null is passed on
         * unchanged to the built options.
         */
        @ColorInt @Nullable Integer formHighlightColor;
        @ColorInt @Nullable Integer formItemHighlightColor;
        @ColorInt @Nullable Integer signHereOverlayBackgroundColor;
        @ColorInt @Nullable Integer formRequiredFieldBorderColor;

        /**
         * These flags start off; showSignHereOverlay below is the only builder flag that starts
         * enabled.
         */
        boolean invertColors = false;
        boolean toGrayscale = false;
        boolean dontRenderText = false;
        /**
         * Unlike the two lists below, this one is stored by reference as passed and may stay null.
         */
        @Nullable ArrayList<Integer> excludedAnnotations = null;
        /**
         * Final lists owned by the builder: their setters replace the contents with clear and
         * addAll rather than swapping the reference, so a later change to the caller's list does
         * not reach the builder.
         */
        @NonNull final ArrayList<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        @NonNull final List<PdfDrawable> pdfDrawables = new ArrayList<>();
        boolean drawRedactAsRedacted = false;
        boolean showSignHereOverlay = true;

        /**
         * Only subclasses create builders, passing the document and page that every render request
         * needs.
         */
        protected Builder(@NonNull InternalPdfDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        /**
         * Copies the matching settings from a PageRenderConfiguration through the normal setters,
         * so values set before this call are overwritten and setters called after it win.
         * Priority, bitmap size, both exclusion lists and dontRenderText are left as they are.
         */
        public B withPageRenderConfiguration(@NonNull PageRenderConfiguration config) {
            return reuseBitmap(config.reuseBitmap)
                .paperColor(config.paperColor)
                .formHighlightColor(config.formHighlightColor)
                .formItemHighlightColor(config.formItemHighlightColor)
                .formRequiredFieldBorderColor(config.formRequiredFieldBorderColor)
                .signHereOverlayBackgroundColor(config.signHereOverlayBackgroundColor)
                .toGrayscale(config.toGrayscale)
                .invertColors(config.invertColors)
                .drawRedactAsRedacted(config.redactionAnnotationPreviewEnabled)
                .renderedDrawables(config.renderedDrawables)
                .showSignHereOverlay(config.showSignHereOverlay);
        }

        public B priority(int priority) {
            this.priority = priority;
            // getThis returns the concrete builder, so a chain such as new
            // FullPageRenderOptions.Builder(doc, 0).priority(1).cachePage(false) compiles without
            // casts.
            return getThis();
        }

        public B reuseBitmap(@Nullable Bitmap bitmap) {
            reuseBitmap = bitmap;
            return getThis();
        }

        public B bitmapWidth(@IntRange(from = 0) int width) {
            bitmapWidth = width;
            return getThis();
        }

        public B bitmapHeight(@IntRange(from = 0) int height) {
            bitmapHeight = height;
            return getThis();
        }

        public B paperColor(@ColorInt int color) {
            paperColor = color;
            return getThis();
        }

        public B formRequiredFieldBorderColor(@Nullable @ColorInt Integer color) {
            formRequiredFieldBorderColor = color;
            return getThis();
        }

        @NonNull
        public B signHereOverlayBackgroundColor(@Nullable @ColorInt Integer color) {
            signHereOverlayBackgroundColor = color;
            return getThis();
        }

        public B formHighlightColor(@ColorInt Integer color) {
            formHighlightColor = color;
            return getThis();
        }

        public B formItemHighlightColor(@Nullable @ColorInt Integer color) {
            formItemHighlightColor = color;
            return getThis();
        }

        public B invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return getThis();
        }

        public B toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return getThis();
        }

        public B dontRenderText(boolean dontRenderText) {
            this.dontRenderText = dontRenderText;
            return getThis();
        }

        public B excludedAnnotations(@Nullable final ArrayList<Integer> excludedAnnotations) {
            this.excludedAnnotations = excludedAnnotations;
            return getThis();
        }

        public B excludedAnnotationTypes(@NonNull final ArrayList<AnnotationType> excludedAnnotationTypes) {
            // Clearing first makes this a replacement, not an append: calling it with [A] and then
            // with [B] leaves only [B].
            this.excludedAnnotationTypes.clear();
            this.excludedAnnotationTypes.addAll(excludedAnnotationTypes);
            return getThis();
        }

        public B renderedDrawables(@NonNull final List<PdfDrawable> pdfDrawables) {
            // Same replace behavior as excludedAnnotationTypes; passing an empty list removes all
            // drawables.
            this.pdfDrawables.clear();
            this.pdfDrawables.addAll(pdfDrawables);
            return getThis();
        }

        public B drawRedactAsRedacted(boolean drawRedactAsRedacted) {
            this.drawRedactAsRedacted = drawRedactAsRedacted;
            return getThis();
        }

        @NonNull
        public B showSignHereOverlay(boolean showOverlay) {
            showSignHereOverlay = showOverlay;
            return getThis();
        }

        /**
         * Each subclass passes every builder field to its own constructor here.
         */
        @NonNull public abstract T build();

        /**
         * Subclasses return this; the B return type is what lets the shared setters return the
         * subclass builder.
         */
        @NonNull
        protected abstract B getThis();
    }

    // Constructor /////////////////////////////////////////////////////////////////////////////////

    BaseRenderOptions(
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
        @NonNull List<PdfDrawable> pdfDrawables,
        boolean drawRedactAsRedacted,
        boolean showSignHereOverlay,
        boolean dontRenderText
    ) {
        // Every value is stored as given, without copying or checks; the two lists are the
        // builder's own instances, so setter calls on the same builder after build change the
        // lists held by options already built.
        this.document = document;
        this.pageIndex = pageIndex;
        this.priority = priority;
        this.reuseBitmap = reuseBitmap;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.paperColor = paperColor;
        this.formHighlightColor = formHighlightColor;
        this.formItemHighlightColor = formItemHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.signHereOverlayBackgroundColor = signHereOverlayBackgroundColor;
        this.invertColors = invertColors;
        this.toGrayscale = toGrayscale;
        // May be null here, while excludedAnnotationTypes and pdfDrawables from a builder are
        // never null.
        this.excludedAnnotations = excludedAnnotations;
        this.excludedAnnotationTypes = excludedAnnotationTypes;
        this.pdfDrawables = pdfDrawables;
        this.drawRedactAsRedacted = drawRedactAsRedacted;
        this.showSignHereOverlay = showSignHereOverlay;
        this.dontRenderText = dontRenderText;
    }
}
