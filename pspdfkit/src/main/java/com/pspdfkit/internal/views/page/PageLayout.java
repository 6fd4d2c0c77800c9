/*
 * Stacks one page's rendered image and special mode view, and wires up the helpers that work on
 * that page: the annotation overlay coordinator, page editor, form editor and media player. A
 * layout is reused. bind attaches it to a State and registers it for annotation changes, and
 * recycle undoes both and clears the state. Touches reach the page editor first and then the
 * gesture coordinator, which offers each gesture kind to its own list of receivers. The State
 * holds the page, its size and zoom, and the annotations and types the renderer leaves out, whose
 * sets are read and changed under the state's lock.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The layout of one page in the document view: the rendered page, the annotation overlay, the
 * special mode view, media and the selection editor, all sized to the page.
 */
public class PageLayout extends PdfViewGroup implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * What a page layout shows: the page, its size and zoom, and what the renderer leaves out.
     */
    public static class State {
        @NonNull private final InternalPdfDocument document;
        @IntRange(from = 0) private final int pageIndex;
        @NonNull private final Size unscaledPageLayoutSize;
        @NonNull private final PageRenderConfiguration pageRenderConfiguration;
        private final boolean redactionPreviewEnabled;
        /**
         * The zoom is mutable, unlike the page, its size and the render settings.
         */
        private float zoom;
        /**
         * Insertion order is kept, so excluded annotations are listed in the order they were
         * excluded. Excluding an annotation twice stores it once.
         */
        @NonNull private final Set<Annotation> rendererExcludedAnnotations = new LinkedHashSet<>();
        @NonNull private final EnumSet<AnnotationType> rendererExcludedAnnotationTypes = EnumSet.noneOf(AnnotationType.class);
        private boolean dontRenderText;

        public State(@NonNull InternalPdfDocument document, @IntRange(from = 0) int pageIndex, @NonNull Size unscaledPageLayoutSize,
                     float zoom, @NonNull PageRenderConfiguration pageRenderConfiguration, boolean redactionPreviewEnabled) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.unscaledPageLayoutSize = unscaledPageLayoutSize;
            this.zoom = zoom;
            this.pageRenderConfiguration = pageRenderConfiguration;
            this.redactionPreviewEnabled = redactionPreviewEnabled;
        }

        @NonNull public InternalPdfDocument getDocument() { return document; }

        @IntRange(from = 0) public int getPageIndex() { return pageIndex; }

        /** The page's size in the layout at zoom 1. */
        @NonNull public Size getUnscaledPageLayoutSize() { return unscaledPageLayoutSize; }

        public float getZoom() { return zoom; }

        public void setZoom(float zoom) { this.zoom = zoom; }

        @NonNull public PageRenderConfiguration getPageRenderConfiguration() { return pageRenderConfiguration; }

        public boolean isRedactionPreviewEnabled() { return redactionPreviewEnabled; }

        public boolean getDontRenderText() { return dontRenderText; }

        public void setDontRenderText(boolean dontRenderText) { this.dontRenderText = dontRenderText; }

        @NonNull
        public synchronized List<Annotation> getRendererExcludedAnnotations() {
            // Returns a copy, so callers can iterate it without holding the lock and later changes
            // don't show in the list.
            return new ArrayList<>(rendererExcludedAnnotations);
        }

        @NonNull
        public synchronized List<AnnotationType> getRendererExcludedAnnotationTypes() {
            return new ArrayList<>(rendererExcludedAnnotationTypes);
        }

        public synchronized void disableRenderingForAnnotation(@NonNull Annotation annotation) {
            rendererExcludedAnnotations.add(annotation);
        }

        public synchronized void enableRenderingForAnnotation(@NonNull Annotation annotation) {
            rendererExcludedAnnotations.remove(annotation);
        }

        public synchronized boolean isAnnotationExcludedFromRendering(@NonNull Annotation annotation) {
            // An annotation is skipped when it is excluded on its own or when its type is
            // excluded.
            return rendererExcludedAnnotations.contains(annotation) || rendererExcludedAnnotationTypes.contains(annotation.getType());
        }

        public synchronized void disableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            rendererExcludedAnnotationTypes.add(annotationType);
        }

        public synchronized void enableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            rendererExcludedAnnotationTypes.remove(annotationType);
        }
    }

    @NonNull private final DocumentView parentView;
    @NonNull private final PdfConfiguration configuration;
    @NonNull private final PageView pageView;
    @NonNull private final SpecialModeView specialModeView;
    @NonNull private final PageEditor pageEditor;
    @NonNull private final FormEditor formEditor;
    @NonNull private final AnnotationRenderingCoordinator annotationRenderingCoordinator;
    @NonNull private final MediaPlayer mediaPlayer;
    @NonNull private final GestureCoordinator gestureCoordinator;
    /**
     * Null while the layout is unbound. getState throws then, so callers check hasState first.
     */
    @Nullable private State state;

    public PageLayout(@NonNull DocumentView parentView, @NonNull InternalPdfDocument document) {
        super(parentView.getContext());
        this.parentView = parentView;
        this.configuration = parentView.getConfiguration();
        // One hit detector, built with the types the configuration excludes, is shared by the page
        // view, special mode view, page editor and media player.
        AnnotationHitDetector hitDetector = new AnnotationHitDetector(getContext(), document, ConfigurationUtils.getExcludedAnnotationTypes(configuration));
        pageView = new PageView(this, parentView, configuration, parentView.getActionResolver(), hitDetector);
        annotationRenderingCoordinator = new AnnotationRenderingCoordinator(this, configuration, parentView.getAnnotationViewsFactory());
        specialModeView = new SpecialModeView(getContext(), hitDetector);
        pageEditor = new PageEditor(this, document, configuration, parentView.getAnnotationEventDispatcher(), parentView.getAnnotationEditorController(),
            parentView.getOnEditRecordedListener(), hitDetector, ConfigurationUtils.getAnnotationThemeConfiguration());
        formEditor = new FormEditor(this);
        mediaPlayer = new MediaPlayer(this, document, configuration, parentView.getActionResolver(), hitDetector);
        // The page view is added first, so the special mode view is drawn above it.
        addView(pageView);
        addView(specialModeView);
        gestureCoordinator = new GestureCoordinator(getContext());
        // Tap receivers are listed in priority order, with the form editor first. A tap on a
        // widget, or any tap while a field is edited, is offered to it before the page editor,
        // media player and page view.
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, formEditor.getGestureReceiver(), pageEditor.getGestureReceiver(), mediaPlayer.getGestureReceiver(), pageView.getGestureReceiver());
        // Double taps and scrolls go only to the page editor. Long presses go to the page editor
        // and then the page view.
        gestureCoordinator.setOrderedGestureReceivers(Gesture.DoubleTap, pageEditor.getGestureReceiver());
        gestureCoordinator.setOrderedGestureReceivers(Gesture.LongPress, pageEditor.getGestureReceiver(), pageView.getGestureReceiver());
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Scroll, pageEditor.getGestureReceiver());
    }

    /** Shows the page of the given state; the views are bound to it. */
    public void bind(@NonNull State state) {
        // The state is set first, so the helpers bound below can already query it through hasState
        // and getState.
        this.state = state;
        pageView.bind(state);
        // Once the page has rendered, its annotation overlay and the selection are shown.
        pageView.addRenderListener((view, renderType) -> {
            annotationRenderingCoordinator.onPageLayoutRendered();
            pageEditor.onPageRendered();
        });
        annotationRenderingCoordinator.onBindToPage(state, parentView);
        mediaPlayer.bind(state);
        // Keeps the special mode view above any views added while the overlay and media were
        // bound.
        specialModeView.bringToFront();
        // recycle removes this listener only when a state is set, so each bind should be matched
        // by a recycle.
        parentView.getAnnotationEventDispatcher().addOnAnnotationUpdatedListener(this);
        parentView.onPageLayoutBound(this);
        // A page is laid out while it is shown: its media may start playing now.
        mediaPlayer.onPageVisible();
    }

    /** Changes to the document's annotations reach the page's views while the page is bound. */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        // Created and removed annotations reach only the page view, while updates also reach the
        // overlay and the page editor.
        pageView.onAnnotationCreated(annotation);
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        pageView.onAnnotationUpdated(annotation);
        annotationRenderingCoordinator.onAnnotationUpdated(annotation);
        pageEditor.onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        pageView.onAnnotationRemoved(annotation);
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
        pageView.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
        // The page view hears every z-order change, but the overlay hears only changes to this
        // page.
        if (state != null && state.getPageIndex() == pageIndex) annotationRenderingCoordinator.onAnnotationZOrderChanged(oldOrder, newOrder);
    }

    @Override
    public void recycle() {
        // Recycling an unbound layout skips the unregistering.
        if (state != null) parentView.getAnnotationEventDispatcher().removeOnAnnotationUpdatedListener(this);
        // The form editor closes first, so its pending changes are applied before the other
        // helpers are recycled.
        formEditor.closeEditor();
        pageEditor.recycle();
        specialModeView.recycle();
        // The media player is told the page is hidden before it is recycled.
        mediaPlayer.onPageNotVisible();
        mediaPlayer.recycle();
        annotationRenderingCoordinator.recycle();
        pageView.recycle();
        // The state is cleared last, so the helpers can still read it while they recycle.
        state = null;
    }

    public boolean hasState() {
        return state != null;
    }

    @NonNull
    public State getState() {
        if (state == null) throw new IllegalStateException("The page layout is not bound to a page.");
        return state;
    }

    @NonNull
    public DocumentView getParentView() {
        return parentView;
    }

    @NonNull
    public PdfConfiguration getPdfConfiguration() {
        return configuration;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
    }

    @NonNull
    public SpecialModeView getSpecialModeView() {
        return specialModeView;
    }

    @NonNull
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    @NonNull
    public FormEditor getFormEditor() {
        return formEditor;
    }

    @NonNull
    public AnnotationRenderingCoordinator getAnnotationRenderingCoordinator() {
        return annotationRenderingCoordinator;
    }

    @NonNull
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Maps PDF points of this page to this layout's pixels: PDF y grows upwards. */
    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix reuse) {
        // A passed matrix is reused and reset so it carries nothing over. Without a state the
        // identity matrix is returned.
        Matrix matrix = reuse != null ? reuse : new Matrix();
        matrix.reset();
        if (state == null) return matrix;
        Size pageSize = state.getDocument().getPageSize(state.getPageIndex());
        // Before the first layout the measured height is used.
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        // The scale comes from the height alone. For a page 612 by 792 points shown 1584 pixels
        // high, the scale is 2.
        float scale = height / pageSize.height;
        // Negative y scale followed by a shift of one height flips the axis. With the numbers
        // above, PDF point (100, 792) maps to pixel (200, 0) and (100, 0) maps to (200, 1584).
        matrix.setScale(scale, -scale);
        matrix.postTranslate(0, height);
        return matrix;
    }

    /** The page's bounds in PDF coordinates (top above bottom). */
    @NonNull
    public RectF getPdfRect() {
        Size pageSize = getState().getDocument().getPageSize(getState().getPageIndex());
        // Top is set to the page height and bottom to 0, so a 612 by 792 page gives (0, 792, 612,
        // 0).
        return new RectF(0, pageSize.height, pageSize.width, 0);
    }

    public float getZoomScale() {
        // An unbound layout reports zoom 1.
        return state != null ? state.getZoom() : 1f;
    }

    @NonNull
    public Rect getLocalVisibleRect() {
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        return rect;
    }

    public boolean isPageVisibleToUser() {
        // True only when the view is shown and at least part of it lies on screen.
        return isShown() && getLocalVisibleRect(new Rect());
    }

    @Nullable
    public RectF getPageTextBlock(int x, int y) {
        return pageView.getPageTextBlock(x, y);
    }

    /** Scrolls the document so the given part of this page is shown. */
    public void ensurePDFRectVisible(@NonNull RectF pdfRect, boolean animated) {
        // Reads the page index from the state, so this throws when the layout is unbound.
        parentView.scrollTo(pdfRect, getState().getPageIndex(), animated ? 200 : 0, false);
    }

    public void refreshRendering(@Nullable PageView.OnPageRenderedListener listener) {
        refreshRendering(false, listener);
    }

    /** Renders the page anew; the listener is told once, after the next render. */
    public void refreshRendering(boolean force, @Nullable PageView.OnPageRenderedListener listener) {
        // The wrapper removes itself on its first call before forwarding, so the caller is told
        // once. A null listener just starts a render.
        if (listener != null) {
            pageView.addRenderListener(new PageView.OnPageRenderedListener() {
                @Override
                public void onPageRendered(@NonNull PageView view, @NonNull PageView.RenderType renderType) {
                    pageView.removeRenderListener(this);
                    listener.onPageRendered(view, renderType);
                }
            });
        }
        // The one-argument overload passes false as the force flag.
        pageView.refreshRenderedImage(force);
    }

    public void onAnnotationOverlayReady() {
        pageView.onAnnotationOverlayReady();
    }

    /** Redraws every layer after the page moved or zoomed. */
    public void updateView() {
        // Layers update from bottom to top: the page image, the annotation overlay, the special
        // mode view, then the editor.
        pageView.updateView(false);
        annotationRenderingCoordinator.updateView();
        specialModeView.updateView();
        pageEditor.updateView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The page editor sees every touch first. When it consumes a touch, neither the child
        // views nor onTouchEvent receive it.
        return pageEditor.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureCoordinator.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Updates only when the bounds changed and a page is bound.
        if (changed && state != null) updateView();
    }
}
