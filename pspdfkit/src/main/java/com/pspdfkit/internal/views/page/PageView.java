/*
 * Draws one PDF page as a stack of subviews (low-res image, tiles, optional text blocks,
 * annotations and drawables) and routes taps and long presses on it. bind hands a PageLayout.State
 * to every subview, installs the accessibility delegate and starts a debounced rendering
 * subscription; recycle clears the state, resets the render listeners and disposes that
 * subscription so the view can be bound again. Touch input goes through an ordered receiver group
 * in which the annotation receiver comes before the page-level click and long-press managers. The
 * annotationClicked and annotationLongPressed flags let those managers skip events already
 * reported for an annotation. Subviews report finished renders through onSubviewRendered, which
 * fans out to the registered render listeners.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.RxQueue;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.subview.AnnotationsSubview;
import com.pspdfkit.internal.views.page.subview.DrawableSubview;
import com.pspdfkit.internal.views.page.subview.LowResSubview;
import com.pspdfkit.internal.views.page.subview.TextBlocksSubview;
import com.pspdfkit.internal.views.page.subview.TileSubview;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PageView extends View implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Posted only as a trigger: the rendering subscriber ignores the value it receives.
     */
    private static final Integer EVENT_REFRESH_RENDERING = 1;
    /**
     * Refresh requests closer together than this collapse into one render pass. For example, posts
     * at 0, 20 and 40 ms give a single render about 90 ms after the first post.
     */
    private static final int PAGE_RENDERING_DEBOUNCE_MS = 50;

    /**
     * Classes implementing this interface will receive updates when we renders the page at various levels of detail.
     */
    public interface OnPageRenderedListener {

        /**
         * Invoked when a {@link RenderType} of the page on which this listener is registered has just been rendered.
         */
        void onPageRendered(@NonNull PageView pageView, @NonNull RenderType renderType);
    }

    /** Interface to receive events from {@link PageView}. */
    public interface PageViewListener extends OnPageRenderedListener {

        /**
         * Notifies about a click event on the page.
         *
         * @param pageView {@link PageView} that has been clicked.
         * @param e Underlying {@link MotionEvent}.
         * @param pdfPoint Coordinates indicating where on the page the action occurred (in PDF space).
         * @param clickedAnnotation Annotation that has been clicked, or {@code null} if no annotation has been clicked.
         *
         * @return {@code true} if this event should be considered as handled by you, {@code false} otherwise.
         */
        boolean onPageViewClicked(@NonNull PageView pageView, @Nullable MotionEvent e, @Nullable PointF pdfPoint, @Nullable Annotation clickedAnnotation);

        /**
         * Notifies about a long press event on the page.
         *
         * @param pageView {@link PageView} that has been clicked.
         * @param e Underlying {@link MotionEvent}.
         * @param pdfPoint Coordinates indicating where on the page the action occurred (in PDF space).
         * @param longPressedAnnotation Annotation that has been pressed for a long time, or {@code null} if no annotation has been long pressed.
         *
         * @return {@code true} if this event should be considered as handled by you, {@code false} otherwise.
         */
        boolean onPageViewLongPress(
            @NonNull PageView pageView,
            @Nullable MotionEvent e,
            @Nullable PointF pdfPoint,
            @Nullable Annotation longPressedAnnotation);
    }

    public enum RenderType {
        LowRes,
        Detail
    }

    /**
     * Base for the layers PageView draws. A subview holds its page view for its whole life, gets a
     * state in bind, and loses it again in recycle. In onDraw, only the low-res subview's boolean
     * result from draw is used.
     */
    public abstract static class Subview implements Recyclable {
        protected static final int PAGE_NOT_SET = -1;

        @NonNull
        protected final PageView pageView;
        @Nullable
        protected PageLayout.State state;

        protected Subview(@NonNull PageView pageView) {
            this.pageView = pageView;
        }

        abstract public boolean draw(Canvas canvas);

        abstract public void updateView();

        public void bind(@NonNull final PageLayout.State state) {
            this.state = state;
        }

        @Override
        public void recycle() {
            this.state = null;
        }
    }

    @NonNull
    private final PageLayout pageLayout;
    @Nullable
    private PageLayout.State state;
    @NonNull
    private final LowResSubview lowResSubview;
    @NonNull
    private final TileSubview tileSubview;
    @NonNull
    AnnotationsSubview annotationsSubview;
    /**
     * Every use is null-checked, so the page draws and binds without a text layer.
     */
    @Nullable
    private TextBlocksSubview textBlocksSubview;
    private final DrawableSubview drawableSubview;
    /**
     * The client listener receives a gesture only through these receivers; see the constructor for
     * their order.
     */
    @NonNull
    private final SimpleGestureReceiver.OrderedGestureReceiverGroup pageViewGestureReceiver;
    @NonNull
    private final List<OnPageRenderedListener> onPageRenderedListeners = new ArrayList<>();
    @NonNull
    private final PageViewListener pageViewListener;
    /**
     * Set by AnnotationClickListener and consumed by the next tap that reaches
     * PageViewClickManager, so a single tap is not reported twice.
     */
    private boolean annotationClicked = false;
    /**
     * Set by AnnotationLongPressListener only when the client did not handle the annotation long
     * press, then consumed by PageViewLongPressManager.
     */
    private boolean annotationLongPressed = false;

    /**
     * Fed by refreshRenderedImage and drained by the subscription that prepareRenderingQueue
     * creates.
     */
    @NonNull
    private final RxQueue<Integer> renderingQueue = new RxQueue<>();
    /**
     * Non-null between bind and recycle; disposing it stops queued renders from reaching a
     * recycled view.
     */
    @Nullable
    private Disposable renderingQueueDisposable = null;

    public PageView(
        @NonNull final PageLayout pageLayout,
        @NonNull final PageViewListener pageViewListener,
        @NonNull final PdfConfiguration pdfConfiguration,
        @NonNull final ActionResolver actionResolver,
        @NonNull AnnotationHitDetector annotationHitDetector) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.pageViewListener = pageViewListener;
        // The page view listener doubles as a render listener, so it is told about LowRes and
        // Detail renders without registering itself.
        addRenderListener(pageViewListener);

        lowResSubview = new LowResSubview(this, pdfConfiguration);
        tileSubview = new TileSubview(this, getContext().getResources().getDisplayMetrics());
        annotationsSubview = new AnnotationsSubview(this, actionResolver, new AnnotationClickListener(), new AnnotationLongPressListener(), pdfConfiguration, annotationHitDetector);
        drawableSubview = new DrawableSubview(this);

        // The managers are listed after the annotation receiver because they check the flags that
        // the annotation listeners set. PageViewClickManager and PageViewLongPressManager claim
        // every tap and long press that no earlier receiver took.
        pageViewGestureReceiver = new SimpleGestureReceiver.OrderedGestureReceiverGroup(Arrays.asList(
            annotationsSubview.getGestureReceiver(),
            new PageViewClickManager(),
            new PageViewLongPressManager()));

        // Enable focus for the PageView.
        setFocusable(true);
        // setDefaultFocusHighlightEnabled only exists from API 26 (Android O), so older devices
        // keep the default highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout is the first point with a real size, which makes it the trigger for the first
        // low-res render after bind calls requestLayout.
        considerLowResRendering(getWidth(), getHeight());
    }

    /**
     * Overrides View.onSizeChanged, so a page resized after layout also gets its low-res image.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        considerLowResRendering(w, h);
    }

    private boolean needsRendering() {
        return lowResSubview.needsRendering();
    }

    private void considerLowResRendering(int w, int h) {
        // A view that has not been measured (0 x 0) cannot render anything. needsRendering stops
        // every later layout pass from restarting a render that is already done.
        if (w > 0 && h > 0) {
            if (needsRendering()) {
                lowResSubview.render();
            }
        }
    }

    /**
     * Attaches the view to a page. The state goes to all subviews first, because the accessibility
     * delegate, text preloading and the rendering queue all read it. The delegate's DocumentView
     * is the parent of this view's PageLayout.
     */
    public void bind(@NonNull PageLayout.State state) {
        this.state = state;
        lowResSubview.bind(state);
        tileSubview.bind(state);
        annotationsSubview.bind(state);
        drawableSubview.bind(state);
        if (textBlocksSubview != null) {
            textBlocksSubview.bind(state);
        }

        // Bind this page view to the accessibility support of the document.
        ViewCompat.setAccessibilityDelegate(
            this,
            new PageViewAccessibilityDelegate(getParentView().getParentView(), state.getDocument(), state.getPageIndex())
        );

        // Pre-load page text.
        if (textBlocksSubview != null) {
            textBlocksSubview.loadTextBlocks();
        }

        // Creates a fresh subscription on each bind; recycle disposes it.
        prepareRenderingQueue();

        // Leads to onLayout, which starts the low-res render once the view has a size.
        requestLayout();
    }

    /**
     * Clears the bound state, resets the render listeners and recycles all subviews so this view can be reused.
     */
    @Override
    public void recycle() {
        // With the state cleared, rendering events still in the debounce window do nothing (see
        // the subscriber's state check).
        state = null;

        // Uses the same lock as add, remove and notify, so a notification in progress never sees a
        // half-reset list.
        synchronized (onPageRenderedListeners) {
            // Make sure we always have proper listeners.
            onPageRenderedListeners.clear();
            // Listeners that others added are dropped, but the owner's listener is put back so a
            // rebound view still reports renders to it.
            onPageRenderedListeners.add(pageViewListener);
        }

        lowResSubview.recycle();
        tileSubview.recycle();
        annotationsSubview.recycle();
        drawableSubview.recycle();
        if (textBlocksSubview != null) {
            textBlocksSubview.recycle();
        }

        // Any debounced render that has not fired yet is dropped with the subscription.
        renderingQueueDisposable = RxJavaUtils.safelyDispose(renderingQueueDisposable);
    }

    /**
     * The delivered value is ignored; only the timing of the last post matters. observeOn moves
     * the render calls and the attachment check to the Android main thread.
     */
    private void prepareRenderingQueue() {
        // Debounce rendering requests.
        renderingQueueDisposable = renderingQueue.queue()
            .debounce(PAGE_RENDERING_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(integer -> {
                // State is null after recycle, and a detached view is not on screen; in both cases
                // the debounced event is skipped.
                if (state != null && isAttachedToWindow()) {
                    lowResSubview.render();
                    tileSubview.render();
                }
            }, throwable -> PdfLog.e("PSPDFKit.PdfView", throwable, "Exception in rendering queue!"));
    }

    /**
     * Called by subviews when a render of the given type finishes.
     */
    public void onSubviewRendered(@NonNull final RenderType renderType) {
        notifyRenderListenersOfRendering(renderType);
    }

    public void addRenderListener(@NonNull final OnPageRenderedListener onPageRenderedListener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.add(onPageRenderedListener);
        }
    }

    public void removeRenderListener(@NonNull final OnPageRenderedListener onPageRenderedListener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.remove(onPageRenderedListener);
        }
    }

    private void notifyRenderListenersOfRendering(@NonNull final RenderType renderType) {
        synchronized (onPageRenderedListeners) {
            // Listeners are called on a copy, so a listener that adds or removes listeners from
            // its callback does not break the iteration.
            final List<OnPageRenderedListener> listeners = new ArrayList<>(onPageRenderedListeners);
            for (final OnPageRenderedListener listener : listeners) {
                listener.onPageRendered(this, renderType);
            }
        }
    }

    /**
     * Without force, a page with no part on screen (getLocalVisibleRect returns false) posts
     * nothing. Posts are debounced, so calling this many times in a row costs one render.
     */
    public void refreshRenderedImage(boolean force) {
        if (force || getLocalVisibleRect(new Rect())) {
            renderingQueue.post(EVENT_REFRESH_RENDERING);
        }
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return pageViewGestureReceiver;
    }

    /**
     * Fills the caller's matrix, which avoids an allocation on each call; the no-argument variant
     * passes null and returns the matrix that PageLayout produces.
     */
    public void getPdfToPageViewTransformation(@NonNull final Matrix reuse) {
        pageLayout.getPdfToViewTransformation(reuse);
    }

    public Matrix getPdfToPageViewTransformation() {
        return pageLayout.getPdfToViewTransformation(null);
    }

    public PageLayout getParentView() {
        return pageLayout;
    }

    /**
     * A click that comes from accessibility or the keyboard has no touch event or point, so the
     * listener receives nulls for the event, the PDF point and the annotation.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return pageViewListener.onPageViewClicked(this, null, null, null);
    }

    private class PageViewClickManager extends SimpleGestureReceiver {
        @Override
        public boolean isInterestedInTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onTap(MotionEvent e) {
            // The tap was already handled as an annotation click.
            if (annotationClicked) {
                // The flag is reset so the next tap on bare page is reported again; returning
                // false means the same tap is not reported a second time.
                annotationClicked = false;
                return false;
            }

            // Events outside this view's bounds are ignored.
            if (!ViewUtils.isInView(PageView.this, e)) {
                return false;
            }

            // View pixels are converted in place to PDF page coordinates using the current
            // PDF-to-view matrix.
            final PointF pdfPoint = new PointF(e.getX(), e.getY());
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, getPdfToPageViewTransformation());
            return pageViewListener.onPageViewClicked(PageView.this, e, pdfPoint, null);
        }
    }

    private class PageViewLongPressManager extends SimpleGestureReceiver {
        @Override
        public boolean isInterestedInLongPress(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            // The long press was already reported for an annotation.
            if (annotationLongPressed) {
                // Reset here so the next long press on bare page is reported normally.
                annotationLongPressed = false;
                return false;
            }

            if (!ViewUtils.isInView(PageView.this, e)) {
                return false;
            }

            // Same view-to-PDF conversion as for taps.
            final PointF pdfPoint = new PointF(e.getX(), e.getY());
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, getPdfToPageViewTransformation());
            return pageViewListener.onPageViewLongPress(PageView.this, e, pdfPoint, null);
        }
    }

    private class AnnotationClickListener implements AnnotationsSubview.OnAnnotationClickListener {
        @Override
        public boolean onAnnotationClicked(@NonNull final AnnotationsSubview annotationsSubview, @NonNull final Annotation clickedAnnotation, @NonNull final MotionEvent event, @NonNull final PointF pdfPoint, @NonNull final PointF screenPoint) {
            // Save that we clicked an annotation.
            annotationClicked = true;
            return pageViewListener.onPageViewClicked(PageView.this, event, pdfPoint, clickedAnnotation);
        }
    }

    private class AnnotationLongPressListener implements AnnotationsSubview.OnAnnotationLongPressListener {
        @Override
        public boolean onAnnotationLongPress(@NonNull AnnotationsSubview annotationsSubview, @NonNull Annotation longPressAnnotation, @NonNull MotionEvent event, @NonNull PointF pdfPoint, @NonNull PointF screenPoint) {
            // Save that we long pressed an annotation.
            final boolean eventHandled = pageViewListener.onPageViewLongPress(PageView.this, event, pdfPoint, longPressAnnotation);
            // If the client returns false, the flag is set and the page-level manager swallows the
            // same long press (it returns false and resets the flag). If the client returns true,
            // the flag stays false.
            annotationLongPressed = !eventHandled;
            return eventHandled;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Until the low-res layer can draw, the tile, text, annotation and drawable layers are not
        // drawn either.
        if (!lowResSubview.draw(canvas)) {
            return;
        }

        // The call order is the z-order: tiles over the low-res image, then text blocks,
        // annotations and drawables on top.
        tileSubview.draw(canvas);
        if (textBlocksSubview != null) {
            textBlocksSubview.draw(canvas);
        }
        annotationsSubview.draw(canvas);
        drawableSubview.draw(canvas);
    }

    @Override
    @MainThread
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // View only lets drawables it recognizes invalidate or schedule on it; asking
        // DrawableSubview first lets provider drawables redraw this page.
        return drawableSubview.managesDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Only the tile layer uses clearPreviousImage; the low-res layer is not refreshed here.
     */
    public void updateView(boolean clearPreviousImage) {
        tileSubview.updateView(clearPreviousImage);
        annotationsSubview.updateView();
        drawableSubview.updateView();
        if (textBlocksSubview != null) {
            textBlocksSubview.updateView();
        }
    }

    /**
     * Returns text block rectangle specified by the point given in view's coordinate space that is clicked.
     *
     * @param x starting x coordinate of specified point
     * @param y starting y coordinate of specified point
     */
    @Nullable
    public RectF getPageTextBlock(int x, int y) {
        // An unbound view returns an empty rect rather than null; null means the document found no
        // text rect at the point.
        if (state == null) {
            return new RectF();
        }

        final Matrix matrix = getPdfToPageViewTransformation();

        final PointF point = new PointF(x, y);
        TransformationUtils.convertViewPointToPdfPoint(point, matrix);

        // A 4 dp tolerance in pixels, for example 8 px at a density of 2. The same number is given
        // to the text lookup and then used to grow the result on every side.
        int roundingError = ViewUtils.dpToPx(getContext(), 4);
        RectF rect = state.getDocument().getPageTextRect(state.getPageIndex(), point, roundingError);

        if (rect != null) {
            TransformationUtils.convertPdfRectToViewRect(rect, matrix);
            // A negative inset grows the rect. For example, a 100 x 20 px block with 8 px becomes
            // 116 x 36 px.
            rect.inset(-roundingError, -roundingError);
        }
        return rect;
    }

    public void setDrawableProviders(List<PdfDrawableProvider>drawableProviders) {
        drawableSubview.setDrawableProviders(drawableProviders);
    }

    public boolean isPageVisibleToUser() {
        return pageLayout.isPageVisibleToUser();
    }

    @NonNull
    public Rect getLocalVisibleRect() {
        return pageLayout.getLocalVisibleRect();
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {

    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Annotation updates are the only provider events this view passes on; the other callbacks
        // leave the view unchanged.
        annotationsSubview.onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {

    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {

    }

    public void onAnnotationOverlayReady() {
        // Tells the low-res layer the page is ready for display once the annotation overlay is
        // ready.
        lowResSubview.onPageReadyForDisplay();
    }

    public boolean hasRenderedLowRes() {
        return lowResSubview.hasRendered();
    }

    public boolean hasRenderedHighRes() {
        // High resolution counts as done only when every tile has rendered.
        return tileSubview.allTilesRendered();
    }
}
