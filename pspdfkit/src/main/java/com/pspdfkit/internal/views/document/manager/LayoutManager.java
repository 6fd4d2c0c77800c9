package com.pspdfkit.internal.views.document.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract implementation of a coordinator for the PSPDFKit document view layout. Subclasses
 * implement different layout modes (e.g., continuous vs. discrete) and interactions (e.g., inertial
 * scrolling vs. page-snapping).
 * <p>
 * Note that all scaled values operate in the wrapping {@code adapterIndex} system, whereas all
 * unscaled (page-relative) values operate in real {@code pageIndex} system. When acting on values,
 * use {@link #getAdapterIndex(int, int)} and {@link #getPageIndex(int, int)} to determine which
 * system is required.
 */
public abstract class LayoutManager {

    /** Sentinel value for when a page cannot be determined. */
    public static final int PAGE_NOT_SET = -1;

    /** Delay before snapping to the nearest page, in milliseconds. */
    public static final int SNAP_TO_PAGE_DELAY = 50;

    /**
     * If fling velocity lower than this constant (in dp units per second) is detected after releasing touches,
     * we will automatically scroll to nearest page.
     */
    public static final int MIN_FLING_SPEED_FOR_PAGE_CHANGE = 2000;

    /**
     * Minimum scroll distance (in dp) required before a fling is allowed in paginated scrolling.
     */
    public static final int MIN_SCROLL_DISTANCE_DP = 32;

    protected static final int ANIM_SNAP_MS = 400;
    protected static final int ANIM_NONE_MS = 0;
    protected static final float DOUBLE_TAP_ZOOM_FACTOR = 2.5f;
    /** The default delay between starting a zoom animation and starting the scroll on the next page. */
    protected static final int DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY = 500;
    /** The default delay between finishing a scroll to the next page and zoom that page to default zoom. */
    protected static final int DEFAULT_SCROLL_ON_PAGE_CHANGED_DELAY = 100;

    @NonNull protected final DocumentView dv;
    @NonNull protected final PdfDocument document;
    @NonNull protected final PageIndexConverter pageIndexConverter;

    protected final float defaultZoomScale;
    protected final float minZoomScale;
    protected final float maxZoomScale;
    protected final int pageSpacing;

    protected int screenWidth;
    protected int screenHeight;
    @IntRange(from = 0) protected int insetLeft = 0;
    @IntRange(from = 0) protected int insetTop = 0;
    protected int insetOffsetLeft = 0;
    protected int insetOffsetTop = 0;
    protected boolean isTouching = false;

    @Nullable protected ViewState pendingViewStateForRestore = null;

    @Nullable private Disposable snapToPageDisposable = null;

    private final Completable snapToPageDelayCompletable =
            Completable.timer(SNAP_TO_PAGE_DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    private final Action snapToPageAction = this::snapToPage;

    private final List<Runnable> onScrollRunnables = new ArrayList<>();

    protected LayoutManager(@NonNull final DocumentView documentView,
                            final int screenWidth,
                            final int screenHeight,
                            final float defaultZoomScale,
                            final float minZoomScale,
                            final float maxZoomScale,
                            final int pageSpacing,
                            @NonNull PageIndexConverter pageIndexConverter) {
        assert documentView.getDocument() != null;

        this.dv = documentView;
        this.document = documentView.getDocument();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.defaultZoomScale = defaultZoomScale;
        this.minZoomScale = minZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.pageSpacing = pageSpacing;
        this.pageIndexConverter = pageIndexConverter;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @NonNull
    public DocumentView getDocumentView() {
        return dv;
    }

    /**
     * @return The width of a page (unscaled) with the specified pageIndex, in pixels.
     */
    public abstract int getPageWidth(@IntRange(from = 0) final int pageIndex);

    /**
     * @return The height of a page (unscaled) with the specified pageIndex, in pixels.
     */
    public abstract int getPageHeight(@IntRange(from = 0) final int pageIndex);

    /**
     * @return The default zoom scale, based on configuration.
     */
    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    /**
     * @return The minimum allowed zoom scale.
     */
    public float getMinZoomScale() {
        return minZoomScale;
    }

    /**
     * @return The maximum allowed zoom scale.
     */
    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    /**
     * Retrieve the transformation matrix used to convert from PDF coordinates to page layout (non-zoomed, on-screen) ones.
     *
     * @param pageIndex   Page number to obtain the matrix for.
     * @param reuseMatrix a {@link Matrix} instance to reuse. If empty a new {@link Matrix} instance
     *                    will be created
     * @return Matrix used for the transformation.
     */
    @NonNull
    public Matrix getPdfToPageLayoutTransformation(
            @IntRange(from = 0) final int pageIndex, @Nullable final Matrix reuseMatrix) {

        // When a matrix is passed in it is reset and returned, so callers that reuse one share its
        // state with this call.
        final Matrix out = (reuseMatrix != null) ? reuseMatrix : new Matrix();
        if (reuseMatrix != null) {
            reuseMatrix.reset();
        }
        final int pageHeight = getPageHeight(pageIndex);
        // Scale maps PDF points to layout pixels by height only; e.g. a 792pt-high page laid out
        // 1584px high gives scale 2, which is also applied to x.
        final float scale = pageHeight / document.getPageSize(pageIndex).height;
        // The negative y scale flips the PDF's bottom-up y axis into the view's top-down axis.
        out.setScale(scale, -scale);
        // After the flip, PDF y=0 lands at -pageHeight, so shifting by pageHeight puts the PDF
        // bottom edge at the page's bottom pixel.
        out.postTranslate(0, pageHeight);
        return out;
    }

    /**
     * Get the current page.
     *
     * @return Current page index.
     */
    @IntRange(from = 0)
    public abstract int getCurrentPageIndex();

    /**
     * Get the number of the page laid out to the right or the bottom of the currently visible
     * screen portion, accounting for offset pages.
     *
     * @param pageIndex Page index of the desired neighbouring page.
     * @return Page index of the sibling of the given page, or {@link #PAGE_NOT_SET} if there is no sibling.
     */
    @IntRange(from = -1)
    public abstract int getSiblingPageIndex(@IntRange(from = -1) final int pageIndex);

    /**
     * Measure the given child. The framework will invoke this when a child is created or resized.
     * <p>
     * See {@link ViewGroup#measureChild(View, int, int)} for parameter details.
     */
    public abstract void measureChild(@NonNull final PageLayout child, final int parentWidthMeasureSpec, final int parentHeightMeasureSpec);

    /**
     * Layout the given child. The framework will invoke this when a child is created or resized.
     * <p>
     * See {@link ViewGroup#layout(int, int, int, int)} for parameter details.
     */
    public abstract void layoutChild(@NonNull final PageLayout child);

    /** Scroll to a page in the document. */
    public abstract void setPage(@IntRange(from = 0) final int pageIndex);

    /** Scroll to a page in the document. */
    public abstract void setPage(@IntRange(from = 0) final int pageIndex, final boolean hideControls);

    /** Scroll to a page in the context of zooming. */
    protected void setPageForZooming(@IntRange(from = 0) final int pageIndex) {
        setPage(pageIndex, false);
    }

    /**
     * Get the x-position of the scrolled (page - viewport) rect with the specified pageIndex, relative to its viewport.
     */
    public abstract int getPageX(@IntRange(from = 0) final int pageIndex);

    /**
     * Get the y-position of the scrolled (page - viewport) rect with the specified pageIndex, relative to its viewport.
     */
    public abstract int getPageY(@IntRange(from = 0) final int pageIndex);

    /**
     * Get the x-position of the scrolled (page - viewport) rect with the specified pageIndex, relative to its adapterIndex.
     */
    protected abstract int getViewportX(@IntRange(from = 0) final int pageIndex);

    /**
     * Get the y-position of the scrolled (page - viewport) rect with the specified pageIndex, relative to its adapterIndex.
     */
    protected abstract int getViewportY(@IntRange(from = 0) final int pageIndex);

    /**
     * Get the maximum x-scroll range of the page viewport.
     */
    public abstract int getMaxScrollX();

    /**
     * Get the maximum y-scroll range of the page viewport.
     */
    public abstract int getMaxScrollY();

    /**
     * Acquire the pageIndex for the specified scroll position.
     */
    public abstract int getPageIndex(final int scrollX, final int scrollY);

    /**
     * Acquire the adapterIndex for the specified scroll position.
     */
    protected abstract int getAdapterIndex(final int scrollX, final int scrollY);

    /**
     * @return The size of a page's unscaled bitmap, in pixels.
     */
    public abstract Size getUnscaledPageSize(@IntRange(from = 0) final int pageIndex);

    /**
     * @return The current zoom level of the specified page.
     */
    public abstract float getZoomScale(@IntRange(from = 0) final int pageIndex);

    /**
     * Determine whether an interaction should be intercepted and scrolling enabled, based
     * on the current layout manager state.
     *
     * @return True if scrolling should be enabled (intercepted).
     */
    public abstract boolean onDown();

    /**
     * Handle release after a touch event. Will force a snap.
     */
    public abstract void onUp(final boolean forceSnapToPage);

    /** @return Whether the user is currently touching the screen */
    public boolean isTouching() {
        return isTouching;
    }

    /** Callback when a scroll gesture is detected by the view. */
    public abstract boolean onScroll(final int distanceX, final int distanceY);

    /** Callback when a fling gesture is detected by the view. */
    public abstract boolean onFling(final int velocityX, final int velocityY);

    /** Callback when a double tap gesture is detected by the view. */
    public abstract boolean onDoubleTap(final int x, final int y);

    /** Tell the layout manager to update the scroll position, if using scroller. */
    public abstract boolean computeScroll();

    /** Call to snap to the nearest page in the document. */
    public abstract void snapToPage();

    /** Call to snap to the nearest page in the document. */
    public abstract void snapToPage(final boolean ignoreFlingSpeed);

    /** Called when a scale gesture begins. */
    public abstract boolean onScaleBegin(
            final float screenScaleFocusX, final float screenScaleFocusY, final float scale);

    /** Called when a scale gesture updates. */
    public abstract boolean onScale(final float screenScaleFocusX, final float screenScaleFocusY, final float scale);

    /** Called when a scale gesture ends. */
    public abstract void onScaleEnd(final float scale);

    /**
     * Perform relative zoom. Zooming should always be done with this method.
     *
     * @param pivotX        Viewport-relative X-position of the viewport scale focal (pivot) point.
     * @param pivotY        Viewport-relative Y-position of the viewport scale focal (pivot) point.
     * @param pageIndex     The page to zoom.
     * @param scaleFactor   Relative scale factor to apply.
     * @param durationMs    Duration of the zoom.
     */
    public abstract void zoomBy(final int pivotX,
                                final int pivotY,
                                @IntRange(from = 0) final int pageIndex,
                                final float scaleFactor,
                                final long durationMs);
    /**
     * Perform absolute zoom. Zooming should always be done with this method.
     *
     * @param pivotX        Viewport-relative X-position of the viewport zoom focal point.
     * @param pivotY        Viewport-relative Y-position of the viewport zoom focal point.
     * @param pageIndex     The page to zoom.
     * @param destZoomScale Target scale.
     * @param durationMs    Duration of the zoom.
     */
    public void zoomTo(
            final int pivotX,
            final int pivotY,
            @IntRange(from = 0) final int pageIndex,
            final float destZoomScale,
            final long durationMs) {
        zoomTo(pivotX, pivotY, pageIndex, destZoomScale, durationMs, DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY);
    }

    protected abstract void zoomTo(final int pivotX,
                                   final int pivotY,
                                   @IntRange(from = 0) final int pageIndex,
                                   final float destZoomScale,
                                   final long durationMs,
                                   final long zoomOnPageChangeDelayMs);

    public abstract void zoomTo(@NonNull final RectF rect,
                                @IntRange(from = 0) final int pageIndex,
                                final long durationMs);

    /** Scroll by the given distance. */
    public abstract void scrollBy(final int x, final int y, final int durationMs);

    /** @param pdfRect Zoom and scroll target in {@code PdfCoordinateSystem}. */
    protected abstract void zoomToPageRect(@NonNull final RectF pdfRect,
                                           @IntRange(from = 0) final int pageIndex,
                                           final long durationMs);

    /** @param screenRect Zoom and scroll target in {@code ScreenCoordinateSystem}. */
    protected abstract void zoomToScreenRect(@NonNull final RectF screenRect, final long durationMs);

    /**
     * Rect (in pixels) vs snap to page:
     * Rect is very close to a page, we use the page. Otherwise, construct rect around the zoom
     * center, centered around screen pixel. This way, the user knows exactly
     * where the pdf will zoom.
     * @param rect The rect to position-only zoom to, centered on the (optional) viewport center. Defaults to the screen center.
     */
    protected abstract void smartZoom(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, long durationMs);

    /**
     * @return True if the layout manager is zooming.
     */
    public abstract boolean isZooming();

    /**
     * Scroll the given rect to the center of the viewport, mainly used for search results.
     *
     * @param pdfRect The rect to adjust the viewport position to, centered, in PDF coordinates.
     * @param pageIndex The page index which is coupled to the rect.
     * @param durationMs The animation duration in milliseconds.
     * @param isSharpZooming Whether a zoom might occur and it should lead to a sharp result afterwards, or not.
     */
    public abstract void scrollTo(@NonNull final RectF pdfRect, @IntRange(from = 0) final int pageIndex, final long durationMs, final boolean isSharpZooming);

    /**
     * @return Screen rect of the visible page.
     */
    @NonNull
    public RectF getVisibleScreenRect() {
        return getVisiblePageRect(); // default to visible page
    }

    /**
     * @return Visible viewport rect relative to the given page.
     */
    @NonNull
    protected RectF getVisiblePageRect(@IntRange(from = 0) final int pageIndex) {
        RectF viewportRect = new RectF();

        viewportRect.left = dv.getScrollX() - getPageX(pageIndex);
        viewportRect.top = dv.getScrollY() - getPageY(pageIndex);
        viewportRect.right = viewportRect.left + screenWidth;
        viewportRect.bottom = viewportRect.top + screenHeight;

        return viewportRect;
    }

    /**
     * @return Screen rect of the visible page.
     */
    @NonNull
    public RectF getVisiblePageRect() {
        return getVisiblePageRect(getCurrentPageIndex());
    }

    /**
     * @return PDF rect of the visible page.
     */
    @NonNull
    public RectF getVisiblePdfRect() {
        RectF pdfRect = getVisiblePageRect();
        TransformationUtils.convertViewRectToPdfRect(pdfRect, getPdfToPageLayoutTransformation(getCurrentPageIndex(), null));
        // Visible pdf rect in PdfCoordinatesSystem
        return pdfRect;
    }

    /**
     * Given a viewport rect defined by {top, left, right, bottom}, calculate a snapping rect.
     *
     * @return {@code Rect} representing the viewport position as content coords.
     */
    @NonNull
    public abstract RectF snapRectToPage(@NonNull final RectF rect);

    /** Call this when the size of the document view changes. */
    public void onSizeChanged(final int w, final int h) {
        // The offsets are taken from the old insets before those are overwritten below, so this
        // order must be kept; e.g. a view that moves from left 0 to left 40 gives an offset of 40.
        insetOffsetLeft = dv.getLeft() - insetLeft;
        insetOffsetTop = dv.getTop() - insetTop;
        insetLeft = dv.getLeft();
        insetTop = dv.getTop();
        screenWidth = w;
        screenHeight = h;

        // The visible rect is read after the new size is stored, so its width and height are
        // rebuilt from the new size below rather than kept from the old one.
        RectF visibleRect = getVisibleScreenRect();
        visibleRect.left += insetOffsetLeft;
        visibleRect.top += insetOffsetTop;
        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;

        // The view jumps without animation so the same content stays in view after a resize.
        zoomToScreenRect(visibleRect, ANIM_NONE_MS);

        // A resize ends any touch state, so the delayed snap below is not held back by a stale
        // touch flag.
        isTouching = false;
        postSnapToPage();
    }

    /**
     * Returns the state of the view, which can be used later on to restore the view to the same
     * state after switching contexts.
     *
     * @see #setViewState(ViewState)
     * @return The state of the view.
     */
    @NonNull
    public ViewState getViewState() {
        // While a restore is pending, the stored state is returned instead of the live view, so
        // saving again before the restore runs keeps the requested state rather than a
        // half-restored one.
        return pendingViewStateForRestore != null
                ? pendingViewStateForRestore
                : new ViewState(getVisiblePdfRect(), getCurrentPageIndex(), getZoomScale(getCurrentPageIndex()));
    }

    public void setViewState(@NonNull final ViewState state) {
        pendingViewStateForRestore = state;
        // The page is set first; the zoom below depends on that page being laid out, so it runs
        // only after the next scroll.
        setPageForZooming(state.currentPageIndex);

        // Restore the state once the next scroll has been performed.
        postOnScroll(() -> {
            PointF screenPoint = DrawingUtils.getRectCenter(state.visiblePdfRect);
            TransformationUtils.convertPdfPointToViewPoint(
                    screenPoint, getPdfToPageLayoutTransformation(state.currentPageIndex, null));

            // Make a rect around the screen point similar to the screen rect.
            final int width = (int) (screenWidth / state.currentZoom);
            final int height = (int) (screenHeight / state.currentZoom);
            final RectF rectAroundThePoint = new RectF(
                    screenPoint.x - width / 2f,
                    screenPoint.y - height / 2f,
                    screenPoint.x + width / 2f,
                    screenPoint.y + height / 2f);

            // The duration is 0 so the restored position appears without animation.
            zoomToPageRect(snapRectToPage(rectAroundThePoint), state.currentPageIndex, 0);

            // Notify that the state was restored correctly (if it wasn't overridden yet).
            if (pendingViewStateForRestore == state) {
                pendingViewStateForRestore = null;
                dv.onViewStateRestored(state);
            }
        });
    }

    /**
     * Parcelable snapshot of the visible PDF rect, page index and zoom, used to restore the view
     * after switching contexts.
     */
    public static class ViewState implements Parcelable {
        @NonNull public final RectF visiblePdfRect;
        public final float currentZoom;
        public final int currentPageIndex;

        public ViewState(@NonNull final RectF visiblePdfRect, @IntRange(from = 0) final int currentPageIndex, final float currentZoom) {
            super();
            this.visiblePdfRect = visiblePdfRect;
            this.currentZoom = currentZoom;
            this.currentPageIndex = currentPageIndex;
        }

        public ViewState(@NonNull final Parcel parcel) {
            // Fields are read in the same order writeToParcel writes them (rect, page index,
            // zoom); changing one order without the other corrupts restored state.
            visiblePdfRect = parcel.readParcelable(RectF.class.getClassLoader());
            currentPageIndex = parcel.readInt();
            currentZoom = parcel.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull final Parcel dest, final int flags) {
            dest.writeParcelable(visiblePdfRect, flags);
            dest.writeInt(currentPageIndex);
            dest.writeFloat(currentZoom);
        }

        public static final Parcelable.Creator<ViewState> CREATOR =
                new Parcelable.Creator<ViewState>() {
                    @Override
                    public ViewState createFromParcel(@NonNull final Parcel parcel) {
                        return new ViewState(parcel);
                    }

                    @Override
                    public ViewState[] newArray(final int i) {
                        return new ViewState[i];
                    }
                };

        @Override
        public String toString() {
            return "ViewState{" +
                    "visibleRectCenter=" + new PointF(visiblePdfRect.centerX(), visiblePdfRect.centerY()) +
                    ", currentZoom=" + currentZoom +
                    ", currentPageIndex=" + currentPageIndex +
                    '}';
        }
    }

    /**
     * Queue a runnable to perform after the next scroll completes.
     */
    protected void postOnScroll(@NonNull final Runnable runnable) {
        // Runnables run once, in the order they were added, the next time executeOnScrollRunnables
        // is called.
        onScrollRunnables.add(runnable);
    }

    /**
     * Executes all runnables which have been added via {@link #postOnScroll(Runnable)}.
     */
    public void executeOnScrollRunnables() {
        // A runnable that calls postOnScroll while this loop runs changes the list during
        // iteration, which makes the iterator throw.
        for (final Runnable runnable : onScrollRunnables) {
            runnable.run();
        }
        // The list is cleared only after all runnables ran, so each runs exactly once per scroll.
        onScrollRunnables.clear();
    }

    private boolean isSnapToPageActionScheduled() {
        return snapToPageDisposable != null && !snapToPageDisposable.isDisposed();
    }

    /**
     * Each call cancels any snap still waiting, so a burst of calls leads to one snap,
     * SNAP_TO_PAGE_DELAY ms after the last one.
     */
    protected void postSnapToPage() {
        RxJavaUtils.safelyDispose(snapToPageDisposable);
        // The timer emits on the Android main thread, so snapToPage always runs on the UI thread.
        snapToPageDisposable = snapToPageDelayCompletable.subscribe(snapToPageAction);
    }

    public boolean isIdle() {
        // The manager is idle only when no zoom, scroller motion, scheduled snap, queued scroll
        // runnable or pending state restore remains; computeScroll is called here, so this check
        // may also advance the scroller.
        return !isZooming() && !computeScroll() && !isSnapToPageActionScheduled() && onScrollRunnables.isEmpty() && pendingViewStateForRestore == null;
    }

    /** @return The total scroll range of the document view. */
    public abstract int getHorizontalScrollbarRange();

    /** @return The total scroll range of the document view. */
    public abstract int getVerticalScrollbarRange();

    /** @return The current scroll offset of the document view. */
    public abstract int getHorizontalScrollbarOffset();

    /** @return The current scroll offset of the document view. */
    public abstract int getVerticalScrollbarOffset();

    /**
     * When scrolling in a paginated scroll mode it does not make sense to allow a fling in the opposite
     * direction of the scroll, or after a too small scroll. In those cases the fling velocity is dropped.
     */
    public static int adaptFlingVelocityForPaginatedScrolling(final float scale,
                                                              final int distanceScrolled,
                                                              final int flingVelocity) {
        // A zero distance or zero velocity has signum 0, so it counts as a direction mismatch
        // unless both are zero.
        final boolean wasFlingInOppositeDirectionOfScroll = (Math.signum(distanceScrolled) != Math.signum(flingVelocity));
        // The minimum distance is given in dp and scaled to pixels; e.g. at scale 2.0 any scroll
        // under 64px drops the fling.
        final boolean wasTooSmallScroll = (Math.abs(distanceScrolled) < (MIN_SCROLL_DISTANCE_DP * scale));

        if (wasFlingInOppositeDirectionOfScroll || wasTooSmallScroll) {
            // Returning 0 makes the caller treat the release as no fling, leaving it to snap to
            // the nearest page.
            return 0; // don't trigger fling at all
        }
        return flingVelocity;
    }
}
