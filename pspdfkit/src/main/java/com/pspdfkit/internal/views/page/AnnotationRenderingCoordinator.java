package com.pspdfkit.internal.views.page;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * This class manages creating and recycling of annotation views and annotation view overlay as well as excluding any particular annotation or annotation type
 * from rendering at any point.
 */
public class AnnotationRenderingCoordinator implements Recyclable {

    /**
     * Time that we wait to combine multiple succeeding annotation refreshes.
     */
    private static final int ANNOTATION_REFRESH_DELAY_MS = 100;

    /**
     * An interface to receive triggered callbacks when a new page render is completed.
     */
    public interface OnPageRenderedListener {
        /**
         * Called when the page render has been completed and the view is updated.
         */
        void onPageRendered();
    }

    /** The page layout that owns this coordinator. */
    @NonNull
    private final PageLayout pageLayout;
    /** The page state this layout is bound to. You must only use this after onBindToPage is called. */
    @Nullable
    private PageLayout.State state;
    /** This is overlaying the layout and renders annotations as views that are not included in the background. */
    @NonNull
    final AnnotationOverlayView annotationOverlayView;
    /** Annotation types excluded via config. These annotations can't be shown neither via the annotation overlay nor render layer. */
    @NonNull
    private final EnumSet<AnnotationType> excludedAnnotationTypes;
    /** Annotations that aren't included in page rendering. */
    @NonNull
    private final List<Annotation> annotationsExcludedFromRendering = new ArrayList<>();
    /** Whether the state previously excluded from rendering annotations is out of sync with the current list of excluded annotations. */
    private boolean annotationsExcludedFromRenderingDirty;
    /**
     * Creates annotation view instances and recycles them.
     */
    @NonNull
    private final AnnotationViewsFactory annotationViewsFactory;
    /** Whether the initial page rendering was completed. */
    private boolean initialPageRendered = false;
    /** Annotation views that were extracted from the overlay. */
    @NonNull
    private final List<AnnotationView> extractedAnnotationViews = new ArrayList<>();
    /** Annotation types that the overlay supports rendering. */
    @NonNull
    private final EnumSet<AnnotationType> overlayAnnotationTypes = EnumSet.noneOf(AnnotationType.class);

    /**
     * Annotations explicitly put on the overlay, kept per OverlayType. Lists are created on demand
     * by getOverlayAnnotations.
     */
    @NonNull
    private final Map<OverlayType, List<Annotation>> overlayAnnotationsRepository = new HashMap<>();
    /** Annotations that are meant to be shown over the rendered page, but which the overlay can't render. */
    @NonNull
    private final List<Annotation> annotationsExcludedFromOverlay = new ArrayList<>();
    /** Disposables from various background tasks that need to be disposed of when the view is recycled. */
    @NonNull
    private final CompositeDisposable coordinatorDisposables = new CompositeDisposable();
    /** Listener that should be notified when the page updates. */
    private OnPageUpdatedDispatcher pageUpdatedDispatcher;
    /** The active refresh of the annotation overlay. */
    @Nullable
    private Disposable refreshPageRenderingDisposable;

    /**
     * Annotations whose overlay views changed, waiting for one batched page refresh. The list is
     * cleared after that refresh completes.
     */
    @NonNull
    private final List<Annotation> dirtyAnnotationsToRefresh = new ArrayList<>();
    /**
     * Subscription to refresh all flagged as dirty annotations.
     */
    @Nullable
    private Disposable dirtyAnnotationsRefreshDisposable;

    /**
     * Annotations that stay excluded from page rendering while the block passed to
     * {@link #executeAndPreserveRenderingDisabledAnnotations(List, Runnable)} runs.
     */
    private List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();

    AnnotationRenderingCoordinator(@NonNull final PageLayout pageLayout,
                                   @NonNull final PdfConfiguration configuration,
                                   @NonNull final AnnotationViewsFactory annotationViewsFactory) {
        this.pageLayout = pageLayout;
        this.excludedAnnotationTypes = ConfigurationUtils.getExcludedAnnotationTypes(configuration);
        this.annotationViewsFactory = annotationViewsFactory;
        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);

        annotationOverlayView = new AnnotationOverlayView(pageLayout, this);
    }

    @NonNull
    AnnotationOverlayView getAnnotationOverlayView() {
        return annotationOverlayView;
    }

    /**
     * Notifies the coordinator that the page it's operating on was just bound and we can start rendering annotations both on the page render layer
     * and the overlay.
     */
    void onBindToPage(@NonNull final PageLayout.State state, @NonNull final OnPageUpdatedDispatcher pageUpdatedDispatcher) {
        this.pageUpdatedDispatcher = pageUpdatedDispatcher;

        this.state = state;

        // The overlay stays hidden until onPageLayoutRendered makes it visible.
        annotationOverlayView.setVisibility(View.INVISIBLE);

        // A view can only have one parent, and addView throws IllegalStateException if it already
        // has one. So the overlay is detached from any previous page first.
        if (annotationOverlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) annotationOverlayView.getParent()).removeView(annotationOverlayView); // Remove from old page parent, if any.
        }
        pageLayout.addView(annotationOverlayView);

        refreshAnnotationOverlay();
    }

    public void setOverlaidAnnotationTypes(@NonNull final EnumSet<AnnotationType> newOverlayAnnotationTypes) {
        // Check previous annotation types.
        EnumSet<AnnotationType> overlayAnnotationTypes = OverlayModeUtils.sanitizeAnnotationTypesForOverlayMode(newOverlayAnnotationTypes);
        if (this.overlayAnnotationTypes.equals(overlayAnnotationTypes)) {
            return;
        }

        this.overlayAnnotationTypes.clear();
        this.overlayAnnotationTypes.addAll(overlayAnnotationTypes);

        refreshAnnotationOverlay();
    }

    public void setOverlaidAnnotations(@NonNull final List<Annotation> annotations, final boolean refreshPageRendering) {
        final List<Annotation> overlayAnnotations = getOverlayAnnotations(OverlayType.USER);
        final List<Annotation> newOverlayAnnotations = OverlayModeUtils.sanitizeAnnotationsForOverlayMode(annotations);
        // List equality depends on order, so the same annotations in a new order count as a
        // change.
        if (overlayAnnotations.equals(newOverlayAnnotations)) {
            return;
        }

        // Old annotations are removed without their own render. At most one render happens at the
        // end.
        if (!overlayAnnotations.isEmpty()) {
            // Make sure that we enable all of the rendering state removed from the old overlay annotations
            removeAnnotationsFromOverlay(OverlayType.USER, overlayAnnotations, false, null);
        }

        // Before the first page render, new views are shown at once.
        addAnnotationsToOverlay(OverlayType.USER, newOverlayAnnotations, !initialPageRendered, false, null);

        if (refreshPageRendering) {
            // Before the first render there is nothing to re-render, because the first render
            // already uses the new state.
            refreshPageRendering(initialPageRendered, false, true, null);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addAnnotationToOverlay(@NonNull Annotation annotation, boolean refreshPageRendering, @Nullable final OnPageRenderedListener renderedListener) {
        // Views are forced visible at once only when no page re-render is requested.
        addAnnotationsToOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), !refreshPageRendering, refreshPageRendering, renderedListener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void removeAnnotationFromOverlay(@NonNull Annotation annotation, @Nullable final OnPageRenderedListener renderedListener) {
        removeAnnotationsFromOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), true, renderedListener);
    }

    private void addAnnotationsToOverlay(@NonNull final OverlayType overlayType, @NonNull final List<? extends Annotation> annotations, boolean showAnnotationsImmediately, boolean refreshPageRendering, @Nullable final OnPageRenderedListener renderListener) {
        final List<Annotation> overlayAnnotations = getOverlayAnnotations(overlayType);
        // Passing the stored list itself would add nothing, since every element is already
        // contained.
        if (overlayAnnotations == annotations) {
            // Making these checks only to cover the scenario when
            // overlayAnnotations == annotations list.
            return;
        }

        // Disable page rendering for added annotations before adding them to
        // the overlay.
        final List<Annotation> annotationsToAddToOverlay = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (!overlayAnnotations.contains(annotation)) {
                // This check must come before the add on the next line, because adding the
                // annotation to a stored list makes isAnnotationOverlayEnabled return true for it.
                // Annotations that are already overlay-enabled by type, as signatures, or through
                // the other overlay list keep their current state and views.
                if (!isAnnotationOverlayEnabled(annotation)) {
                    annotationsToAddToOverlay.add(annotation);
                }
                overlayAnnotations.add(annotation);
            }
        }

        if (!annotationsToAddToOverlay.isEmpty()) {
            for (Annotation annotation : annotationsToAddToOverlay) {
                // Page rendering is turned off before the views are added, so the annotation is
                // never drawn by both the page bitmap and the overlay once the page is
                // re-rendered.
                getState().disableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.addAnnotations(annotationsToAddToOverlay, showAnnotationsImmediately);

            if (refreshPageRendering) {
                // Each subsequent render should be done with views only, views are rendered on top of existing bitmap,
                // until we get the confirmation that new bitmap was rendered and we can flush the views again.
                refreshPageRendering(initialPageRendered, false, true, renderListener);
            }
        }
    }

    private void removeAnnotationsFromOverlay(@NonNull final OverlayType overlayType, @NonNull List<? extends Annotation> annotations, boolean refreshPageRendering, @Nullable final OnPageRenderedListener renderListener) {
        List<Annotation> overlayAnnotations = getOverlayAnnotations(overlayType);

        // Clear rendering state for removed annotations before removing them from
        // the overlay.
        final List<Annotation> annotationsToRemoveFromOverlay = new ArrayList<>();

        // When the stored list itself is passed, it is copied and then cleared. Removing from a
        // list while iterating over it would throw ConcurrentModificationException. Clearing first
        // also means the overlay check below sees the annotations as already removed.
        if (overlayAnnotations == annotations) {
            List<Annotation> oldAnnotations = new ArrayList<>(overlayAnnotations);
            overlayAnnotations.clear();

            for (Annotation annotation : oldAnnotations) {
                if (!isAnnotationOverlayEnabled(annotation)) {
                    annotationsToRemoveFromOverlay.add(annotation);
                }
            }
        } else {
            for (Annotation annotation : annotations) {
                if (overlayAnnotations.contains(annotation)) {
                    // The annotation is removed before it is checked. The check then only passes
                    // if the overlay still holds it by type, as a signature or through the other
                    // list, and in that case its page rendering stays off.
                    overlayAnnotations.remove(annotation);
                    if (!isAnnotationOverlayEnabled(annotation)) {
                        annotationsToRemoveFromOverlay.add(annotation);
                    }
                }
            }
        }

        if (!annotationsToRemoveFromOverlay.isEmpty()) {
            for (Annotation annotation : annotationsToRemoveFromOverlay) {
                getState().enableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.removeAnnotations(annotationsToRemoveFromOverlay, false);

            if (refreshPageRendering) {
                // Removed annotations are drawn by the page again, so the page is always
                // re-rendered here.
                refreshPageRendering(true, false, true, renderListener);
            }
        }
    }

    /**
     * Returns the live stored list, created on first use. Changes to it change the repository.
     */
    @NonNull
    private List<Annotation> getOverlayAnnotations(@NonNull final OverlayType overlayType) {
        List<Annotation> overlayAnnotations = overlayAnnotationsRepository.get(overlayType);
        if (overlayAnnotations == null) {
            overlayAnnotations = new ArrayList<>();
            overlayAnnotationsRepository.put(overlayType, overlayAnnotations);
        }
        return overlayAnnotations;
    }

    /**
     * This method adds an annotation to the list of annotations that should be excluded from rendering.
     * The page won't get rendered again, you'd need to trigger that action at a later point.
     */
    public void disableRenderingForAnnotation(@NonNull Annotation annotation) {
        // Duplicates are ignored.
        if (annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }
        annotationsExcludedFromRendering.add(annotation);
        // Overlay-managed annotations are hidden on the overlay only. Others are excluded in the
        // page state, and the dirty flag forces the next refresh to re-render the page.
        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.disableRenderingForAnnotation(annotation);
        } else {
            getState().disableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * This method removes an annotation from the list of annotations that should be excluded from rendering.
     * The page won't get rendered again, you'd need to trigger that action at a later point.
     */
    public void enableRenderingForAnnotation(@NonNull Annotation annotation) {
        // Annotations held by executeAndPreserveRenderingDisabledAnnotations stay excluded while
        // its block runs.
        if (annotationsToBeKeptExcludedFromPageRendering.contains(annotation)) {
            return;
        }
        if (!annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }
        annotationsExcludedFromRendering.remove(annotation);
        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.enableRenderingForAnnotation(annotation);
        } else {
            getState().enableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * Call this method if you don't want a user to be able to interact with and/or see the annotations even if they were currently selected in the UI.
     */
    public void disableRenderingForAnnotations(@NonNull final List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderListener) {
        for (final Annotation annotation : annotations) {
            disableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, renderListener);
    }

    /**
     * Runs the given block while keeping the given annotations excluded from page rendering.
     */
    public void executeAndPreserveRenderingDisabledAnnotations(@NotNull final List<? extends Annotation> annotations, @NotNull final Runnable block) {
        // Calls to enableRenderingForAnnotation made from the block skip these annotations.
        // Afterwards the list is reset to empty.
        annotationsToBeKeptExcludedFromPageRendering = annotations;
        block.run();
        annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();
    }

    /**
     * Call this method if you need to make the annotations appear in rendering again.
     */
    public void enableRenderingForAnnotations(@NonNull final List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderListener) {
        for (final Annotation annotation : annotations) {
            enableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, renderListener);
    }

    /**
     * This will trigger a page layout rendering and dispatch a page update if needed.
     * <p>
     * Use this method to trigger page layout rendering if any annotation has changed, or their stacking has changed.
     *
     * @param extractToOverlayUntilRendered if true, annotations not shown by the overlay are temporarily shown on it until the page is rendered
     * @param renderListener                called when render is completed.
     */
    public void refreshRenderingForAnnotations(@NonNull final List<? extends Annotation> annotations, boolean extractToOverlayUntilRendered, @Nullable final OnPageRenderedListener renderListener) {
        // The public variant dispatches a page update and renders only visible pages.
        refreshRenderingForAnnotations(
            annotations,
            extractToOverlayUntilRendered,
            true,
            false,
            renderListener
        );
    }

    /**
     * Used after enabling or disabling rendering. It renders even pages that are not visible.
     */
    private void refreshPageLayoutRenderingForAnnotations(@NonNull final List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderListener) {
        // The page updated dispatcher is not notified here.
        refreshRenderingForAnnotations(
            annotations,
            false,
            false,
            true,
            renderListener
        );
    }

    private void refreshRenderingForAnnotations(
        @NonNull final List<? extends Annotation> annotations,
        boolean extractToOverlayUntilRendered,
        boolean dispatchPageUpdate,
        boolean forceRenderNotVisiblePages,
        @Nullable final OnPageRenderedListener renderListener
    ) {
        boolean requiresPageLayoutRendering = false;
        boolean requiresDispatchingPageUpdate = false;
        final List<Annotation> temporaryOverlayAnnotations = new ArrayList<>(extractToOverlayUntilRendered ? annotations.size() : 0);
        for (final Annotation annotation : annotations) {
            // Pending changes are pushed to the native object first, so the render reflects
            // current annotation values.
            annotation.getInternal().synchronizeToNativeObjectIfAttached();
            // A page update is dispatched only for attached annotations whose type the renderer
            // does not exclude by default.
            if (dispatchPageUpdate && !PageRenderer.DEFAULT_EXCLUDED_ANNOTATION_TYPES.contains(annotation.getType()) && annotation.isAttached()) {
                requiresDispatchingPageUpdate = true;
            }

            final boolean isAnnotationOverlayEnabled = isAnnotationOverlayEnabled(annotation);
            // The page needs re-rendering only for annotations it draws itself, and only if the
            // exclusion list changed or the annotation is currently rendered.
            if (!isAnnotationOverlayEnabled && (annotationsExcludedFromRenderingDirty || isRendered(annotation))) {
                requiresPageLayoutRendering = true;
            }

            // Annotations drawn by the page are shown on the overlay while the bitmap is redrawn.
            // They are removed in the render listener below once rendering completes.
            if (extractToOverlayUntilRendered && !isAnnotationOverlayEnabled && OverlayModeUtils.supportsAnnotationOverlay(annotation)) {
                temporaryOverlayAnnotations.add(annotation);
            }
        }

        if (!temporaryOverlayAnnotations.isEmpty()) {
            // Show them immediately on the overlay until the page is rendered again.
            annotationOverlayView.addAnnotations(temporaryOverlayAnnotations, true);
        }

        refreshPageRendering(
            requiresPageLayoutRendering,
            requiresDispatchingPageUpdate,
            forceRenderNotVisiblePages,
            temporaryOverlayAnnotations.isEmpty() ? renderListener : () -> {
                annotationOverlayView.removeAnnotations(temporaryOverlayAnnotations, true);
                if (renderListener != null) {
                    renderListener.onPageRendered();
                }
            }
        );
    }

    private void refreshPageRendering(
        boolean renderPageLayout,
        boolean dispatchPageUpdateEvent,
        boolean forceRenderNotVisiblePages,
        @Nullable final OnPageRenderedListener renderListener
    ) {
        // Note: We wait on this completable and only continue rendering once
        // all child views of the overlay are ready for display.
        Completable refreshPageCompletable = annotationOverlayView
            .onceChildViewsReadyForDisplay()
            .subscribeOn(AndroidSchedulers.mainThread());

        // The bitmap cache is invalidated before both the page update dispatch and the re-render,
        // so neither sees the old cached bitmap.
        if (renderPageLayout || dispatchPageUpdateEvent) {
            refreshPageCompletable = refreshPageCompletable
                .subscribeOn(AndroidSchedulers.mainThread())
                .andThen(invalidateBitmapCache())
                .andThen(Completable.fromAction(() -> {
                    if (dispatchPageUpdateEvent) {
                        pageUpdatedDispatcher.notifyPageUpdated(getState().getPageIndex());
                    }
                }));
        }

        // The dirty flag is cleared when this chain ends, whether it completes, fails or is
        // disposed.
        if (renderPageLayout) {
            refreshPageCompletable = refreshPageCompletable
                .andThen(Completable.create(completableEmitter -> {
                    try {
                        // Pages not visible to the user are rendered only when forced. Otherwise
                        // the step completes immediately so the chain still finishes.
                        if (pageLayout.isPageVisibleToUser()) {
                            pageLayout.refreshRendering((pageView, renderType) -> completableEmitter.onComplete());
                        } else if (forceRenderNotVisiblePages) {
                            pageLayout.refreshRendering(true, (pageView, renderType) -> completableEmitter.onComplete());
                        } else {
                            completableEmitter.onComplete();
                        }
                    } catch (IllegalStateException e) {
                        // IllegalStateException might be thrown here when view is being recycled during rendering.
                        PdfLog.w("PSPDFKit.PdfView", "Attempted to refresh page render after rebinding...");
                        // Completing here lets the overlay and the listener still be notified.
                        completableEmitter.onComplete();
                    }
                }))
                .doFinally(() -> annotationsExcludedFromRenderingDirty = false);
        }
        // Kept in coordinatorDisposables so recycle() cancels pending refreshes. A cancelled
        // refresh never calls the listener.
        coordinatorDisposables.add(refreshPageCompletable.subscribe(() -> {
            annotationOverlayView.onPageRendered();

            if (renderListener != null) {
                renderListener.onPageRendered();
            }
        }));
    }

    void onAnnotationUpdated(@NonNull final Annotation changedAnnotation) {
        // Document wide annotation update event.
        if (changedAnnotation.getPageIndex() != getState().getPageIndex()) {
            return; // Not for our page, ignore.
        }

        if (pageLayout.getPageEditor().getSelectedAnnotations().contains(changedAnnotation) && PageEditor.isAnnotationExtractableToSelectionLayout(changedAnnotation)) {
            // Annotation editing is done by the annotation view in the selection layout, just refresh it.
            pageLayout.getPageEditor().refreshSelectedAnnotationView(changedAnnotation);
        } else if (isAnnotationOverlayEnabled(changedAnnotation)) {
            // With no overlay reload running, only this annotation's view is refreshed. While a
            // reload is in flight, the reload is restarted instead so it picks up the change.
            if ((refreshPageRenderingDisposable == null) || refreshPageRenderingDisposable.isDisposed()) {
                if (!getState().isAnnotationExcludedFromRendering(changedAnnotation)) {
                    getState().disableRenderingForAnnotation(changedAnnotation);
                }
                if (annotationOverlayView.refreshAnnotation(changedAnnotation, false)) {
                    dirtyAnnotationsToRefresh.add(changedAnnotation);
                    // Each update cancels the pending timer, so one refresh runs 100 ms after the
                    // last update. For example, five updates 50 ms apart (at 0 to 200 ms) cause a
                    // single refresh at about 300 ms.
                    dirtyAnnotationsRefreshDisposable = RxJavaUtils.safelyDispose(dirtyAnnotationsRefreshDisposable);
                    dirtyAnnotationsRefreshDisposable = Completable
                        .timer(ANNOTATION_REFRESH_DELAY_MS, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> refreshPageLayoutRenderingForAnnotations(dirtyAnnotationsToRefresh, dirtyAnnotationsToRefresh::clear));
                    coordinatorDisposables.add(dirtyAnnotationsRefreshDisposable);
                }
            } else {
                refreshAnnotationOverlay();
            }
        } else {
            this.pageLayout.refreshRendering(null);
        }
    }

    /** Called when Z values of the annotations change. */
    public void onAnnotationZOrderChanged(@NonNull final List<Annotation> oldOrder, @NonNull final List<Annotation> newOrder) {
        // Single.just emits on subscription, so the overlay views are re-stacked before the page
        // refresh is requested.
        coordinatorDisposables.add(Single.just(newOrder)
            .doOnSuccess(refreshAnnotationOrder())
            .subscribe());

        // Z-order changes dispatch a page update and render even pages that are not visible.
        refreshRenderingForAnnotations(newOrder, false, true, true, null);
    }

    void onPageLayoutRendered() {
        initialPageRendered = true;
        annotationOverlayView.setVisibility(View.VISIBLE);
        annotationOverlayView.requestLayout();
    }

    /**
     * This matters the most for some annotation views which may adjust their size to display nicely over a larger amount of their content.
     */
    void updateView() {
        annotationOverlayView.updateView();
    }

    /**
     * This extracts an annotation view from the overlay, or creates a new one if the overlay view isn't editable.
     * Caller should use {@link #returnAnnotationViewsToPage(List, boolean)} methods to return transient views to the overlay.
     */
    @NonNull
    AnnotationView extractAnnotationIntoView(@NonNull final Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.extractAnnotationFromOverlay(annotation);
        // A view that is missing or not editable is replaced by a new platform-rendering view, and
        // the old one is recycled.
        if (annotationView == null || !annotationView.isEditable()) {
            if (annotationView != null) {
                recycleAnnotationView(annotationView);
            }

            annotationView = annotationViewsFactory.createAnnotationView(annotation, AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING);
        }

        // Duplicates are not tracked twice.
        if (!extractedAnnotationViews.contains(annotationView)) {
            extractedAnnotationViews.add(annotationView);
        }

        if (annotationsExcludedFromOverlay.contains(annotation)) {
            // Move the annotation to the front of the list, this will ensure it will be re-enabled first, via #recycleAnnotationView.
            annotationsExcludedFromOverlay.remove(annotation);
            annotationsExcludedFromOverlay.add(0, annotation);
        }

        return annotationView;
    }

    /**
     * Called when annotation view is not needed anymore. If possible, we return the annotation to overlay after checking whether annotation
     * is still valid and healthy.
     *
     * @param annotationViews A list of views that are no longer needed and their annotations should be returned to the annotation overlay.
     * @param isRecycling     Indicates that these annotation views are recycled, in which case they will be returned to the pool once detached from their parents.
     */
    void returnAnnotationViewsToPage(@NonNull final List<AnnotationView> annotationViews, boolean isRecycling) {
        // Recycle any pooled views if they are not returned to the overlay.
        boolean overlayViewChanged = false;
        for (final AnnotationView annotationView : annotationViews) {
            // Detached first so the view can be added to the overlay or recycled.
            final ViewGroup viewParent = (ViewGroup) annotationView.asView().getParent();
            if (viewParent != null) {
                viewParent.removeView(annotationView.asView());
            }
            extractedAnnotationViews.remove(annotationView);

            boolean returnedToAnnotationOverlay = false;

            final Annotation annotation = annotationView.getAnnotation();
            // A view goes back to the overlay only if its annotation is attached, rendered and
            // overlay-enabled, and the views are not being recycled.
            if (annotation != null && annotation.isAttached() && isRendered(annotation) && isAnnotationOverlayEnabled(annotation) && !isRecycling) {
                returnedToAnnotationOverlay = annotationOverlayView.returnAnnotationViewToOverlay(annotationView);
                // If the returned view no longer matches the current render strategy, a new view
                // is added. The old one is recycled only once the overlay's children are ready for
                // display.
                if (!annotationViewsFactory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)) {
                    final AnnotationView newAnnotationView = annotationViewsFactory.createAnnotationView(annotation);
                    annotationOverlayView.addView(newAnnotationView.asView());
                    coordinatorDisposables.add(annotationOverlayView
                        .onceChildViewsReadyForDisplay()
                        .subscribe(() -> recycleAnnotationView(annotationView)));
                }
            }
            if (!returnedToAnnotationOverlay) {
                // Recycle the view if it couldn't be returned to the overlay.
                recycleAnnotationView(annotationView);
            }
            overlayViewChanged |= returnedToAnnotationOverlay;
        }

        // The returned views are re-stacked in the page's annotation order.
        if (overlayViewChanged) {
            coordinatorDisposables.add(loadAnnotations()
                .doOnNext(refreshAnnotationOrder()) // We're only interested in views here.
                .subscribe());
        }
    }

    /**
     * Finds the view representation of the given annotation, either on the overlay or among the extracted views.
     * If the view was extracted, it must not be cached and reused, as it may be recycled for other purpose.
     */
    @Nullable
    public AnnotationView findAnnotationView(@NonNull final Annotation annotation) {
        // Overlay views are checked first. Extracted views are compared by annotation identity.
        final AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
        if (annotationView != null) {
            return annotationView;
        }

        for (final AnnotationView extractedAnnotationView : extractedAnnotationViews) {
            if (annotation == extractedAnnotationView.getAnnotation()) {
                return extractedAnnotationView;
            }
        }

        return null;
    }

    @Nullable
    AnnotationView createAnnotationView(@NonNull final Annotation annotation) {
        if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
            return annotationViewsFactory.createAnnotationView(annotation);
        }

        // We disable the overlay for the annotation as we're failing to
        // create a view for it - at least we'll have it rendered on the page.
        disableOverlayForAnnotation(annotation);
        return null;
    }

    private void disableOverlayForAnnotation(@NonNull final Annotation annotation) {
        if (!isAnnotationOverlayEnabled(annotation)) {
            return;
        }

        if (!annotationsExcludedFromOverlay.contains(annotation)) {
            annotationsExcludedFromOverlay.add(annotation);
        }

        // When the whole type is overlaid, the full overlay is refreshed. Setting
        // initialPageRendered makes that refresh re-render the page rather than show new views at
        // once.
        if (overlayAnnotationTypes.contains(annotation.getType())) {
            initialPageRendered = true;
            // Remove and refresh rendering for all annotations of given type.
            refreshAnnotationOverlay();
        } else {
            annotationOverlayView.removeAnnotations(Collections.singletonList(annotation), false);
            // Refresh the renderer state for that annotation only.
            if (refreshPageRenderingStateForAnnotation(annotation)) {
                refreshPageRendering(true, false, true, null);
            }
        }
    }

    private void enableOverlayForAnnotation(@NonNull final Annotation annotation) {
        if (isAnnotationOverlayEnabled(annotation)) {
            return;
        }

        // Only annotations that were excluded from the overlay are added back.
        if (!annotationsExcludedFromOverlay.contains(annotation)) {
            return;
        }

        // Let's add it back.
        annotationsExcludedFromOverlay.remove(annotation);
        annotationOverlayView.addAnnotations(Collections.singletonList(annotation), false);

        // Refresh the renderer state for that
        // annotation only.
        if (refreshPageRenderingStateForAnnotation(annotation)) {
            refreshPageRendering(true, false, true, null);
        }
    }

    void recycleAnnotationView(@NonNull final AnnotationView annotationView) {
        annotationViewsFactory.recycleAnnotationView(annotationView);
        extractedAnnotationViews.remove(annotationView);

        // After a view is freed, the first excluded annotation the factory can now create a view
        // for returns to the overlay. extractAnnotationIntoView moves annotations to the front of
        // this list to give them priority.
        if (!annotationsExcludedFromOverlay.isEmpty()) {
            Annotation annotationToReturnToOverlay = null;
            for (final Annotation annotation : annotationsExcludedFromOverlay) {
                if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
                    annotationToReturnToOverlay = annotation;
                    break;
                }
            }
            if (annotationToReturnToOverlay != null) {
                enableOverlayForAnnotation(annotationToReturnToOverlay);
            }
        }
    }

    @Override
    public void recycle() {
        // Resets everything to the constructor defaults. Clearing the disposables cancels pending
        // refreshes and timers.
        initialPageRendered = false;

        coordinatorDisposables.clear();

        dirtyAnnotationsToRefresh.clear();
        annotationsExcludedFromRendering.clear();
        this.annotationsExcludedFromRenderingDirty = false;
        annotationsExcludedFromOverlay.clear();

        overlayAnnotationTypes.clear();
        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        overlayAnnotationsRepository.clear();

        annotationOverlayView.recycle();
        // Detached so the next onBindToPage can add it to its page.
        pageLayout.removeView(annotationOverlayView);

        // Recycle annotation views.
        for (final AnnotationView view : extractedAnnotationViews) {
            annotationViewsFactory.recycleAnnotationView(view);
        }
        extractedAnnotationViews.clear();
    }

    /**
     * Determines whether an annotation is managed by the overlay layer.
     * Annotations must have width and height other than zero, must not be AutoCAD SHX text, and must either be a signature,
     * be of an overlaid type or have been added to the overlay, for example via {@link #setOverlaidAnnotations}.
     */
    public boolean isAnnotationOverlayEnabled(@NonNull final Annotation annotation) {
        // An exclusion from the overlay wins over every other rule.
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            return false;
        }
        final RectF boundingBox = annotation.getBoundingBox();
        // A zero width or height, such as a 0×20 box, is never overlaid.
        if (boundingBox.width() == 0f || boundingBox.height() == 0f) {
            return false;
        }
        if (PresentationUtils.isAutoCadShxText(annotation)) {
            return false;
        }
        if (annotation.isSignature()) {
            return true;
        }
        if (isAnnotationOverlayEnabled(annotation.getType())) {
            return true;
        }

        for (final List<Annotation> annotations : overlayAnnotationsRepository.values()) {
            if (annotations != null && annotations.contains(annotation)) {
                return true;
            }
        }

        return false;
    }

    /** Returns true if the drawing of the annotation of given type is delegated to this annotation overlay view. */
    boolean isAnnotationOverlayEnabled(@NonNull final AnnotationType annotationType) {
        return overlayAnnotationTypes.contains(annotationType);
    }

    public boolean isRendered(@NonNull final Annotation annotation) {
        // Rendered means not excluded by configured type or by this coordinator, and drawn
        // according to PresentationUtils.
        return !isExcludedFromRendering(annotation) && PresentationUtils.isAnnotationRendered(annotation);
    }

    private boolean isExcludedFromRendering(@NonNull final Annotation annotation) {
        return excludedAnnotationTypes.contains(annotation.getType()) || annotationsExcludedFromRendering.contains(annotation);
    }

    @NonNull
    private Completable invalidateBitmapCache() {
        return Modules.getBitmapCache()
            .invalidateForPage(getState().getDocument(), getState().getPageIndex())
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<List<Annotation>> loadAnnotations() {
        return getState()
            .getDocument()
            .getAnnotationProvider()
            .getAnnotationsAsync(getState().getPageIndex())
            .onErrorResumeNext(throwable -> Observable.empty())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Consumer<? super List<Annotation>> refreshAnnotationOrder() {
        // Views are brought to front in list order, so the last annotation ends up topmost.
        return annotations -> {
            for (Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
                    // Rendered markup annotation views are not brought to front.
                    if (annotationView != null && !(annotationView instanceof RenderedMarkupAnnotationView)) {
                        annotationView.asView().bringToFront();
                    }
                }
            }
        };
    }

    @NonNull
    private PageLayout.State getState() {
        // Every method that touches page state requires onBindToPage to have been called.
        if (state == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return state;
    }

    /**
     * This method reflects the current state of {@link #excludedAnnotationTypes}, {@link #overlayAnnotationTypes} and
     * {@link #annotationsExcludedFromOverlay} within the per-type rendering state of the last bound page.
     *
     * @see #refreshPageRenderingStateForAnnotation for single annotation state refresh
     */
    private void refreshPageRenderingStateForAnnotationTypes() {
        // A type that has any annotation excluded from the overlay keeps page rendering enabled at
        // type level, and per-annotation state decides instead. For example, with INK overlaid and
        // one ink annotation excluded, INK stays enabled and the other ink annotations are
        // disabled one by one.
        final EnumSet<AnnotationType> annotationTypesWithExcludedAnnotations = EnumSet.noneOf(AnnotationType.class);
        for (Annotation annotation : annotationsExcludedFromOverlay) {
            annotationTypesWithExcludedAnnotations.add(annotation.getType());
        }

        final PageLayout.State state = getState();
        for (AnnotationType annotationType : EnumSet.allOf(AnnotationType.class)) {
            // Types excluded via configuration are always disabled for page rendering, whatever
            // the overlay settings are.
            if ((excludedAnnotationTypes.contains(annotationType)) ||
                (isAnnotationOverlayEnabled(annotationType) && !annotationTypesWithExcludedAnnotations.contains(annotationType))) {
                state.disableRenderingForAnnotationType(annotationType);
            } else {
                state.enableRenderingForAnnotationType(annotationType);
            }
        }
    }

    /**
     * Returns true only when the page state actually changed, so callers re-render the page only
     * when needed.
     */
    private boolean refreshPageRenderingStateForAnnotation(@NonNull final Annotation annotation) {
        final PageLayout.State state = getState();
        if (isExcludedFromRendering(annotation) || isAnnotationOverlayEnabled(annotation)) {
            if (!state.isAnnotationExcludedFromRendering(annotation)) {
                state.disableRenderingForAnnotation(annotation);
                return true;
            }
        } else {
            if (state.isAnnotationExcludedFromRendering(annotation)) {
                state.enableRenderingForAnnotation(annotation);
                return true;
            }
        }
        return false;
    }

    private void refreshAnnotationOverlay() {
        // CompositeDisposable.remove also disposes, so a previous reload still in flight is
        // cancelled. Only the latest load result is applied.
        if (refreshPageRenderingDisposable != null) {
            coordinatorDisposables.remove(refreshPageRenderingDisposable);
        }

        // Type-level state is updated synchronously, before the asynchronous per-annotation pass
        // in the refresh consumer.
        refreshPageRenderingStateForAnnotationTypes();
        refreshPageRenderingDisposable = loadAnnotations()
            .doOnNext(getAnnotationOverlayViewRefreshConsumer())
            .subscribe();
        coordinatorDisposables.add(refreshPageRenderingDisposable);
    }

    @NonNull
    private Consumer<? super List<Annotation>> getAnnotationOverlayViewRefreshConsumer() {
        return annotations -> {
            for (Annotation annotation : annotations) {
                // Per-annotation page state is settled before the overlay views are replaced, so
                // the following page render excludes exactly the annotations the overlay now
                // draws.
                refreshPageRenderingStateForAnnotation(annotation);
            }

            final List<Annotation> oldOverlayAnnotations = annotationOverlayView.getAnnotations();
            boolean hasNewAnnotations = false;
            final List<Annotation> overlayAnnotations = new ArrayList<>();

            for (Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    overlayAnnotations.add(annotation);
                    hasNewAnnotations |= !oldOverlayAnnotations.contains(annotation);
                }
            }

            // The overlay is rebuilt only when its set changed. Going from A,B to A,C finds C as
            // new. Going from A,B to A only changes the size.
            if (hasNewAnnotations || overlayAnnotations.size() != oldOverlayAnnotations.size()) {
                // Before the first page render there is no bitmap showing these annotations, so
                // views appear at once. Afterwards the page is re-rendered as well.
                final boolean showNewAnnotationsImmediately = !initialPageRendered;
                annotationOverlayView.setAnnotations(overlayAnnotations, showNewAnnotationsImmediately);
                refreshPageRendering(initialPageRendered, false, true, pageLayout::onAnnotationOverlayReady);
            } else {
                // The overlay is unchanged, so readiness is reported without re-rendering the
                // page.
                pageLayout.onAnnotationOverlayReady();
            }
        };
    }

    /**
     * USER lists come from setOverlaidAnnotations and INTERNAL lists from addAnnotationToOverlay.
     * Keeping them apart means replacing one never removes the other.
     */
    private enum OverlayType {
        USER,
        INTERNAL
    }
}
