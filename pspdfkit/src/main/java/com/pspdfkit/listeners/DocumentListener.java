package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/**
 * Notified of document events: loading, saving, clicks, page changes and zoom. Every method has
 * an empty default, so implementations override only what they need.
 */
public interface DocumentListener {

    default void onDocumentLoaded(@NonNull PdfDocument document) {}

    default void onDocumentLoadFailed(@NonNull Throwable exception) {}

    /** Returns false to stop the save. */
    default boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }

    default void onDocumentSaved(@NonNull PdfDocument document) {}

    default void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {}

    default void onDocumentSaveCancelled(PdfDocument document) {}

    /** Returns true when the click was consumed. */
    default boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex,
                                @Nullable MotionEvent event, @Nullable PointF pagePosition,
                                @Nullable Annotation clickedAnnotation) {
        return false;
    }

    /** Returns true when the click was consumed. */
    default boolean onDocumentClick() {
        return false;
    }

    default void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {}

    default void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor) {}

    default void onPageUpdated(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {}
}
