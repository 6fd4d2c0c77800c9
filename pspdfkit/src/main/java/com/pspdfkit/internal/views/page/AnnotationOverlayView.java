package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewGroup;
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains PDF annotation views and displays them above the rendered page.
 */
public class AnnotationOverlayView extends PdfViewGroup implements Recyclable {

    @NonNull private final PageLayout pageLayout;
    @NonNull private final AnnotationRenderingCoordinator renderingCoordinator;
    @NonNull
    private final Matrix pdfToViewMatrix = new Matrix();

    /**
     * Annotations that will be removed when the page is rendered.
     */
    @NonNull
    private final List<Annotation> annotationsToRemoveOnRendering = new ArrayList<>();

    /**
     * Annotations whose views will be shown when the page is rendered.
     */
    @NonNull
    private final List<Annotation> annotationsToShowOnRendering = new ArrayList<>();

    AnnotationOverlayView(@NonNull PageLayout pageLayout, @NonNull AnnotationRenderingCoordinator renderingCoordinator) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.renderingCoordinator = renderingCoordinator;
        // The overlay fills its parent so that it covers the whole page.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Views for annotations absent from the new list are only scheduled for removal until the next
     * page render. Views for listed annotations are kept and refreshed.
     */
    public void setAnnotations(@NonNull List<Annotation> annotations, boolean showNewAnnotationsImmediately) {
        // getAnnotations returns a new list, so removeAll does not touch the children.
        final List<Annotation> annotationsToRemove = getAnnotations();
        annotationsToRemove.removeAll(annotations);
        removeAnnotations(annotationsToRemove, false);
        addAnnotations(annotations, showNewAnnotationsImmediately);
    }

    public void addAnnotations(@NonNull List<? extends Annotation> annotations, boolean showNewAnnotationsImmediately) {
        if (annotations.isEmpty()) {
            return;
        }

        // Immediately stop removing annotations that are being added again / updated.
        annotationsToRemoveOnRendering.removeAll(annotations);

        for (Annotation annotation : annotations) {
            refreshAnnotation(annotation, showNewAnnotationsImmediately);
        }
    }

    public void removeAnnotations(@NonNull final List<? extends Annotation> annotationsToRemove,  final boolean removeAnnotationsImmediately) {
        if (removeAnnotationsImmediately) {
            for (final Annotation annotation : annotationsToRemove) {
                final AnnotationView annotationView = findAnnotationView(annotation);
                if (annotationView != null) {
                    removeAndRecycleAnnotationView(annotationView);
                }
            }
        } else {
            annotationsToRemoveOnRendering.addAll(annotationsToRemove);
        }
    }

    public void disableRenderingForAnnotation(@NonNull final Annotation annotation) {
        annotationsToRemoveOnRendering.add(annotation);
    }

    /**
     * Cancels any scheduled removal before refreshing, so refreshAnnotation can recreate the view
     * instead of returning early because removal is still pending.
     */
    public void enableRenderingForAnnotation(@NonNull final Annotation annotation) {
        annotationsToRemoveOnRendering.remove(annotation);
        refreshAnnotation(annotation, false);
    }

    /**
     * Removals run before pending views are shown. The removal list is cleared only afterwards,
     * because removeAnnotations iterates over that same list.
     */
    public void onPageRendered() {
        // Remove annotations scheduled for removal.
        removeAnnotations(annotationsToRemoveOnRendering, true);
        annotationsToRemoveOnRendering.clear();

        // Now show all newly added annotations.
        for (Annotation annotation : annotationsToShowOnRendering) {
            AnnotationView annotationView = findAnnotationView(annotation);
            if (annotationView != null) {
                annotationView.asView().setVisibility(View.VISIBLE);
            }
        }
        annotationsToShowOnRendering.clear();
    }

    public boolean refreshAnnotation(@NonNull Annotation annotation, boolean changeAnnotationVisibilityImmediately) {
        // Only attached annotations that the rendering coordinator renders, or that are pending removal, keep a view here.
        final boolean isRendered = renderingCoordinator.isRendered(annotation);
        final boolean removingInProgress = annotationsToRemoveOnRendering.contains(annotation);
        // A detached annotation, or one the coordinator does not render and that is not pending
        // removal, loses its view. The return value is true only when that removal is deferred
        // until the next page render.
        if (!annotation.isAttached() || (!isRendered && !removingInProgress)) {
            removeAnnotations(Collections.singletonList(annotation), changeAnnotationVisibilityImmediately);
            return !changeAnnotationVisibilityImmediately;
        }

        AnnotationView annotationView = renderingCoordinator.findAnnotationView(annotation);

        // If the view for the annotation belongs to another parent, there is nothing to do.
        if (annotationView != null && annotationView.asView().getParent() != this) {
            return false;
        } else if (annotationView == null) {
            // Don't immediately create a view to display as we are in the middle of removing this annotation.
            if (removingInProgress) {
                return false;
            }

            // No view was found for the annotation, so create a view for it.
            annotationView = renderingCoordinator.createAnnotationView(annotation);

            // True is returned when the coordinator has no view for this annotation, as it is for
            // deferred changes.
            if (annotationView == null) {
                return true;
            }

            // addView is overridden below to keep rendered markup views at the bottom of the child
            // order.
            addView(annotationView.asView());

            // Adding new views may affect layout, so lay out pageLayout as well.
            pageLayout.requestLayout();

            // A new view stays invisible until onPageRendered, so it appears together with the
            // freshly rendered page. True signals that the visibility change is still pending.
            if (!changeAnnotationVisibilityImmediately) {
                annotationView.asView().setVisibility(View.INVISIBLE);
                annotationsToShowOnRendering.add(annotation);
                return true;
            }

            annotationView.asView().setVisibility(View.VISIBLE);
        } else {
            annotationView.refreshBoundingBox();
            annotationView.refresh();
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) updateView();
    }

    public void updateView() {
        // The same Matrix instance is reused on every update to avoid allocating during layout.
        final Matrix pdfToViewTransformation = getPdfToViewTransformation(pdfToViewMatrix);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationView) {
                ((AnnotationView) child).onPageViewUpdated(pdfToViewTransformation, getZoomScale());
            }
        }
    }

    @Nullable
    public AnnotationView findAnnotationView(@Nullable Annotation annotation) {
        if (annotation == null) return null;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Groups are checked before single views because a group can hold several annotations
            // and report any of them.
            if (child instanceof AnnotationViewGroup) {
                final AnnotationViewGroup annotationViewGroup = (AnnotationViewGroup) child;
                List<Annotation> childViewAnnotations = annotationViewGroup.getAnnotations();
                for (Annotation childViewAnnotation : childViewAnnotations) {
                    // Matching is by reference, not equals, so a different Annotation instance
                    // with equal content is not found.
                    if (annotation == childViewAnnotation) {
                        return (AnnotationView) child;
                    }
                }
            } else if (child instanceof AnnotationView) {
                AnnotationView childAnnotationView = (AnnotationView) child;
                if (annotation == childAnnotationView.getAnnotation()) {
                    return childAnnotationView;
                }
            }
        }
        return null;
    }

    /**
     * Removes the AnnotationView for the given Annotation from the overlay, so that it can be used elsewhere (e.g. with another Overlay).
     *
     * @param annotation The Annotation you're looking for.
     * @return The AnnotationView for the given Annotation or null, if view is not found.
     */
    @Nullable
    public AnnotationView extractAnnotationFromOverlay(@NonNull Annotation annotation) {
        final AnnotationView annotationView = findAnnotationView(annotation);
        if (annotationView != null) {
            // The view is detached from its current parent so that it can be added to another
            // ViewGroup without an exception.
            final ViewGroup viewParent = (ViewGroup) annotationView.asView().getParent();
            if (viewParent != null) {
                viewParent.removeView(annotationView.asView());
            }
            return annotationView;
        }
        return null;
    }

    @NonNull
    public List<Annotation> getAnnotations() {
        // The initial capacity is only a hint, because groups can contribute more annotations than
        // there are children.
        List<Annotation> annotations = new ArrayList<>(getChildCount());

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationViewGroup) {
                annotations.addAll(((AnnotationViewGroup) child).getAnnotations());
            } else if (child instanceof AnnotationView) {
                annotations.add(((AnnotationView) child).getAnnotation());
            }
        }
        return annotations;
    }

    /**
     * Adds the supplied AnnotationView to this overlay as a child.
     *
     * @param annotationView An AnnotationView to add to this overlay.
     * @return True if annotationView was added, false if not.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean returnAnnotationViewToOverlay(@NonNull AnnotationView annotationView) {
        // Prevents a second view for the same annotation when the overlay already has one.
        if (findAnnotationView(annotationView.getAnnotation()) == null) {
            addView(annotationView.asView());
            return true;
        }
        return false;
    }

    @NonNull
    public Completable onceChildViewsReadyForDisplay() {
        // Short-circuit if we have no children.
        if (getChildCount() == 0) {
            return Completable.complete();
        }

        return Completable.create(completableEmitter -> {
            final AnnotationViewsReadyDetector readyDetector = new AnnotationViewsReadyDetector();
            final int childCount = AnnotationOverlayView.this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = AnnotationOverlayView.this.getChildAt(i);
                if (child instanceof AnnotationView) {
                    readyDetector.add((AnnotationView) child);
                }
            }
            // Only AnnotationView children are tracked, and completion waits until every one of
            // them reports ready.
            readyDetector.onceAllViewsReady(completableEmitter::onComplete);
        });
    }

    @Override
    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix reuse) {
        return pageLayout.getPdfToViewTransformation(reuse);
    }

    @Override
    public RectF getPdfRect() {
        return pageLayout.getPdfRect();
    }

    @Override
    public float getZoomScale() {
        return pageLayout.getZoomScale();
    }

    /**
     * Recycles the overlay and every view that is added to it.
     * This method removes the views from the view hierarchy and clears all pending annotation changes.
     */
    @Override
    public void recycle() {
        // Only AnnotationView children are removed by this loop. Any other kind of child would
        // stay at index 0 and the loop would never end.
        while (this.getChildCount() > 0) {
            final View child = this.getChildAt(0);
            if (child instanceof AnnotationView) {
                removeAndRecycleAnnotationView((AnnotationView) child);
            }
        }

        annotationsToRemoveOnRendering.clear();
        annotationsToShowOnRendering.clear();
    }

    @Override
    public void addView(final View child) {
        // Rendered markup views are placed below all other children.
        if (child instanceof RenderedMarkupAnnotationView) {
            // Index 0 draws first, so other annotation views are drawn above rendered markup.
            super.addView(child, 0);
        } else {
            super.addView(child);
        }
    }

    /**
     * The view is detached before it is handed back to the coordinator for reuse.
     */
    private void removeAndRecycleAnnotationView(@NonNull AnnotationView childView) {
        removeView(childView.asView());
        renderingCoordinator.recycleAnnotationView(childView);
    }

    @Override
    public View focusSearch(@NonNull View focused, int direction) {
        List<View> focusables = getFocusables(View.FOCUS_FORWARD);

        // At the first or last focusable child, let the parent continue the search.
        int currentChildIndex = focusables.indexOf(focused);
        // At the ends of the focus order in the requested direction, the search is passed to the
        // parent so focus can leave the overlay. An unknown focused view has index -1 and falls
        // through to FocusFinder.
        if ((currentChildIndex == 0 && direction == View.FOCUS_BACKWARD) ||
                (currentChildIndex == focusables.size() - 1 && direction == View.FOCUS_FORWARD)) {
            return super.focusSearch(focused, direction);
        }

        // Move focus among this overlay's children.
        View foundFocus = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (foundFocus != null) {
            return foundFocus;
        }

        // Otherwise, let the parent continue the search.
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get the key event first. Enter is handled here only when no child consumed it.
        boolean handled = super.dispatchKeyEvent(event);
        if (handled) {
            return true;
        }

        if (event.getKeyCode() == (KeyEvent.KEYCODE_ENTER) && hasFocus()) {
            View focusedView = getFocusedChild();

            // Select the focused annotation.
            if (focusedView instanceof AnnotationView) {
                AnnotationView annotationView = (AnnotationView) focusedView;

                // Select the annotation when the key is released.
                if (event.getAction() == KeyEvent.ACTION_UP && annotationView.getAnnotation() != null) {
                    selectAnnotation(annotationView.getAnnotation());
                }
                return true;
            }
        }

        return false;
    }

    private void selectAnnotation(@NonNull Annotation annotation) {
        // A widget with a form element is routed to the form editor as a tap. A widget without one
        // is selected like any other annotation.
        if (annotation instanceof WidgetAnnotation) {
            WidgetAnnotation widgetAnnotation = (WidgetAnnotation) annotation;
            FormElement formElement = widgetAnnotation.getFormElement();
            if (formElement == null) {
                pageLayout.getPageEditor().setSelectedAnnotations(annotation);
            } else {
                pageLayout.getFormEditor().onTapOnFormElement(formElement);
            }
        } else {
            pageLayout.getPageEditor().setSelectedAnnotations(annotation);
        }
    }
}
