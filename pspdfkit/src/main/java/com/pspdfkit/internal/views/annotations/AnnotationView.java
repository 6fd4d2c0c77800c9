package com.pspdfkit.internal.views.annotations;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

/**
 * A view that shows one annotation over a page.
 */
public interface AnnotationView<T extends Annotation> {

    /** Told once the view has drawn its content. */
    interface OnReadyForDisplayListener<T extends Annotation> {
        void onAnnotationViewReadyForDisplay(@NonNull AnnotationView<T> annotationView);
    }

    @NonNull
    View asView();

    @Nullable
    T getAnnotation();

    void setAnnotation(@NonNull T annotation);

    /** Called when the page moved or zoomed; the default asks for a new layout. */
    default void onPageViewUpdated(@NonNull Matrix pdfToViewTransformation, float zoomScale) {
        asView().requestLayout();
    }

    /** Re-reads the annotation's bounding box into the layout params. */
    default void refreshBoundingBox() {
        asView().setLayoutParams(AnnotationViewHelper.getUpdatedLayoutParams(this, false));
    }

    /** Re-reads the annotation's properties. */
    default void refresh() {
        asView().invalidate();
    }

    /** Whether the view can be used to edit its annotation. */
    default boolean isEditable() {
        return false;
    }

    /** Whether selecting the view brings up the soft keyboard. */
    default boolean hasSoftKeyboard(boolean annotationCreated) {
        return false;
    }

    default void onEnterSelectionMode() {
    }

    default void onExitSelectionMode() {
    }

    /** The default view is ready at once. */
    default void addOnReadyForDisplayListener(@NonNull OnReadyForDisplayListener<T> listener) {
        listener.onAnnotationViewReadyForDisplay(this);
    }

    /** The page rectangle the view is laid out at: the page rectangle of its overlay layout params. */
    @NonNull
    default PageRect getPageRect() {
        if (!(asView().getLayoutParams() instanceof OverlayLayoutParams)) {
            asView().setLayoutParams(AnnotationViewHelper.getUpdatedLayoutParams(this, false));
        }
        return ((OverlayLayoutParams) asView().getLayoutParams()).pageRect;
    }

    /**
     * Called while the selection holding the view is moved or resized by {@code offsetRect}.
     *
     * @return whether the view shows the change itself; otherwise its annotation is updated a moment later.
     */
    default boolean onSelectionChanged(@NonNull RectF offsetRect) {
        return true;
    }

    /** Starts editing the annotation's text. @return whether the view has text to write. */
    default boolean onEnterWritingMode() {
        return false;
    }

    default void onExitWritingMode() {
    }

    /** Approximate memory in bytes held to show the annotation, such as a rendered bitmap. */
    default int getApproximateMemoryUsage() {
        return 0;
    }
}
