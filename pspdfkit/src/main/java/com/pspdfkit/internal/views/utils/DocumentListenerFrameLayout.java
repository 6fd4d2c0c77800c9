/*
 * A FrameLayout that also acts as a DocumentListener, answering every callback with a fixed
 * default so a subclass overrides only the callbacks it needs. Void callbacks do nothing,
 * onDocumentSave answers true, and the click callbacks answer false.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/**
 * Convenience {@link FrameLayout} for derived classes to implement {@link
 * DocumentListener} interface.
 *
 * <p>Allows for overriding individual methods in the {@link DocumentListener}, without having to
 * implement all of them.
 */
public class DocumentListenerFrameLayout extends FrameLayout implements DocumentListener {

    /**
     * Every constructor forwards its arguments unchanged to FrameLayout, so the view builds the
     * same way from code, from XML inflation, or with a style attribute or resource.
     */
    public DocumentListenerFrameLayout(final Context context) {
        super(context);
    }

    public DocumentListenerFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentListenerFrameLayout(
        final Context context,
        final AttributeSet attrs,
        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentListenerFrameLayout(
        final Context context,
        final AttributeSet attrs,
        final int defStyleAttr,
        final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @UiThread
    @Override
    public void onDocumentLoaded(@NonNull final PdfDocument document) {}

    @Override
    public void onDocumentLoadFailed(@NonNull final Throwable throwable) {}

    /**
     * A subclass that does not override this answers true for every save request, whatever the
     * document or options.
     */
    @Override
    public boolean onDocumentSave(
        @NonNull final PdfDocument document,
        @NonNull final DocumentSaveOptions documentSaveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull final PdfDocument document) {}

    @Override
    public void onDocumentSaveFailed(
        @NonNull final PdfDocument document,
        @NonNull final Throwable exception) {}

    @Override
    public void onDocumentSaveCancelled(final PdfDocument document) {}

    /**
     * The click defaults both answer false whatever arguments arrive, including the nullable
     * event, position and annotation, so they never claim the click unless a subclass overrides
     * them.
     */
    @Override
    public boolean onPageClick(
        @NonNull final PdfDocument document,
        @IntRange(from = 0) final int pageIndex,
        @Nullable final MotionEvent event,
        @Nullable final PointF pagePosition,
        @Nullable final Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onPageChanged(
        @NonNull final PdfDocument document,
        @IntRange(from = 0) final int pageIndex) {}

    @Override
    public void onDocumentZoomed(
        @NonNull final PdfDocument document,
        @IntRange(from = 0) final int pageIndex,
        final float scaleFactor) {}

    /**
     * Page updates, like page changes and zooms, are ignored by default.
     */
    @Override
    public void onPageUpdated(
        @NonNull final PdfDocument document,
        @IntRange(from = 0) final int pageIndex) {}
}
