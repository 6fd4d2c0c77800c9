package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.annotations.AnnotationViewsListener;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;

/**
 * Creates and recycles {@link AnnotationView}s, taking the {@link com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy} into account.
 */
public interface AnnotationViewsFactory {

    /**
     * Returns a view for the provided annotation.
     *
     * @param annotation The annotation for which to create a view.
     * @return A view for the annotation.
     */
    @UiThread
    @NonNull
    AnnotationView createAnnotationView(@NonNull Annotation annotation);

    /**
     * Returns a view for the provided annotation and tries to create an annotation view with the provided {@link com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy.Strategy}.
     * <p>
     * Depending on the implementation this could result in a different view than the one requested.
     *
     * @param annotation The annotation for which to create a view.
     * @param strategy   Strategy that the caller prefers and the Factory will try to honor.
     * @return A view for the annotation.
     */
    @UiThread
    @NonNull
    AnnotationView createAnnotationView(@NonNull Annotation annotation,
                                        @NonNull AnnotationOverlayRenderStrategy.Strategy strategy);

    /**
     * Recycles a view that was used to show an annotation. This allows us to reuse a view for multiple annotations,
     * to save memory and initialization time.
     *
     * @param annotationView The view to recycle.
     */
    @UiThread
    void recycleAnnotationView(@NonNull AnnotationView annotationView);

    /**
     * Returns whether we can create a view for the given annotation.
     *
     * @param annotation The annotation for which we want to create a view.
     * @return True if we can create a view for the given annotation type, false otherwise.
     */
    boolean canCreateViewForAnnotation(@NonNull Annotation annotation);

    /**
     * Updates the full set of {@link AnnotationView}s that rely on the annotation overlay rendering to function properly.
     *
     * @param annotationRenderStrategy The current strategy used for hosting the annotation views.
     */
    void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy annotationRenderStrategy);

    /**
     * Checks for compatibility of the currently used strategy module for hosting
     * annotation overlays based on the requirements of the annotation view implementation.
     *
     * @param annotationView The view for which this check should be performed
     * @return {@code true} if the current host view supports the annotation view, {@code false} otherwise.
     */
    boolean isAnnotationViewCompatibleWithAnnotationRenderStrategy(@NonNull AnnotationView annotationView);

    /**
     * Call this whenever the views are destroyed.
     */
    void onDestroyViews();

    /**
     * Adds a new AnnotationViewsListener.
     *
     * @param annotationViewsListener AnnotationViewsListener
     */
    void addAnnotationViewsListener(@NonNull AnnotationViewsListener annotationViewsListener);

    /**
     * Removes a AnnotationViewsListener.
     *
     * @param annotationViewsListener AnnotationViewsListener
     */
    void removeAnnotationViewsListener(@NonNull AnnotationViewsListener annotationViewsListener);

}
