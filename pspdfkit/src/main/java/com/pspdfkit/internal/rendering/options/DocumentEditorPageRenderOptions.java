/*
 * Render options for pages drawn through a NativeDocumentEditor, adding that editor to the common
 * settings of BaseRenderOptions. Its Builder requires the editor up front alongside the document
 * and page, and build passes every shared builder field except dontRenderText, plus the editor, to
 * the private constructor.
 */
package com.pspdfkit.internal.rendering.options;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for rendering pages through a {@link NativeDocumentEditor}.
 */
public class DocumentEditorPageRenderOptions extends BaseRenderOptions {

    /**
     * The native document editor from which the page is rendered.
     */
    @NonNull public final NativeDocumentEditor documentEditor;

    /**
     * Private, so instances come only from Builder.build.
     */
    private DocumentEditorPageRenderOptions(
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
        @NonNull NativeDocumentEditor documentEditor
    ) {
        // dontRenderText is passed as a constant false, so calling dontRenderText on this builder
        // has no effect on the built options.
        super(document, pageIndex, priority, reuseBitmap, bitmapWidth, bitmapHeight, paperColor, formHighlightColor, formItemHighlightColor,
              formRequiredFieldBorderColor, signHereOverlayBackgroundColor, invertColors, toGrayscale, excludedAnnotations, excludedAnnotationTypes,
              customPdfDrawables, drawRedactAsRedacted, showSignHereOverlay, false);
        this.documentEditor = documentEditor;
    }

    // Builder /////////////////////////////////////////////////////////////////////////////////////

    public static class Builder extends BaseRenderOptions.Builder<DocumentEditorPageRenderOptions, DocumentEditorPageRenderOptions.Builder> {

        /**
         * Final and required by the constructor, so every built options object carries an editor;
         * no setter changes it.
         */
        @NonNull final NativeDocumentEditor documentEditor;

        public Builder(@NonNull InternalPdfDocument document, int pageIndex, @NonNull NativeDocumentEditor documentEditor) {
            super(document, pageIndex);

            this.documentEditor = documentEditor;
        }

        @NonNull
        @Override
        public DocumentEditorPageRenderOptions build() {
            // Arguments follow the constructor's order; customPdfDrawables receives the builder's
            // pdfDrawables list itself, not a copy.
            return new DocumentEditorPageRenderOptions(document, pageIndex, priority, reuseBitmap, bitmapWidth, bitmapHeight, paperColor,
                                                       formHighlightColor, formItemHighlightColor, formRequiredFieldBorderColor, signHereOverlayBackgroundColor,
                                                       invertColors, toGrayscale,
                                                       excludedAnnotations, excludedAnnotationTypes, pdfDrawables, drawRedactAsRedacted, showSignHereOverlay,
                                                       documentEditor);
        }

        @NonNull
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
