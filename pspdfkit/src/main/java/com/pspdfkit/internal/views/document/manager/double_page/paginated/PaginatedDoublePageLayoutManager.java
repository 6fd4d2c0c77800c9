package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.DoublePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Contains the paginated implementation part for the {@link DoublePageLayoutManager}.
 */
abstract class PaginatedDoublePageLayoutManager extends DoublePageLayoutManager {

    /** A component that controls and calculates the scrolling of the viewport. */
    @NonNull OverScroller documentScroller;

    /**
     * A component that controls and calculates the relative scrolling of views on the page (which
     * is used also for zooming).
     */
    @NonNull Scroller pageScroller;

    /** A component that controls and calculates the zoom level of the page. */
    @NonNull private final Zoomer zoomer;

    // Temp PointF used to avoid allocation in high performance methods.
    private final PointF scaleFocusPdfPoint = new PointF();
    /**
     * tempPoint and tempMatrix are reused across onScale calls, so they hold no state between
     * calls.
     */
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    /** Index of the current page. */
    protected int currentPageIndex = 0;

    /** Current zoom level of the current {@link #currentPageIndex} page and its sibling. */
    float currentDoublePageZoomScale;
    /**
     * The horizontal position of the current page offset from the left edge of the screen.
     * When displaying a double page or zooming, the actual document view is not the size of the
     * screen, but varies (to encompass both pages in a spread or to encompass a zoomed area of the
     * page). This offset is the position of the left edge of the double page or zoomed area, from the
     * left edge of the screen.
     */
    int currentDoublePageViewportOffsetX;
    /** See {@link #currentDoublePageViewportOffsetX}. Same, but as the vertical position. */
    int currentDoublePageViewportOffsetY;

    /**
     * onDownX and onDownY record the document scroll when a touch starts.
     */
    int onDownX;
    int onDownY;
    boolean wasZooming;
    /**
     * Captures whether the current viewport (of either {@link #currentPageIndex} or it's sibling)
     * is completely visible/settled into view, or whether the {@link #documentScroller} will need
     * to do some scrolling/settling in order to ensure it is fully in view before making it visible.
     */
    boolean viewportSettled = true;

    /**
     * isZooming is true only while a pinch or a double-tap zoom runs on a settled viewport.
     */
    private boolean isZooming = false;
    /**
     * requestReadingCurrentPage defers choosing the current page until computeScroll runs after a
     * touch or pinch ends.
     */
    private boolean requestReadingCurrentPage = false;

    PaginatedDoublePageLayoutManager(
            @NonNull DocumentView dv,
            int screenWidth,
            int screenHeight,
            float defaultZoomScale,
            float minZoomScale,
            float maxZoomScale,
            int pageSpacing,
            boolean fitToScreen,
            boolean doublePageModeOnFirstPage,
            boolean showGapBetweenPages,
            @NonNull PageIndexConverter pageIndexConverter) {
        super(
                dv,
                screenWidth,
                screenHeight,
                defaultZoomScale,
                minZoomScale,
                maxZoomScale,
                pageSpacing,
                fitToScreen,
                doublePageModeOnFirstPage,
                showGapBetweenPages,
                pageIndexConverter);

        currentDoublePageZoomScale = defaultZoomScale;
        final Context context = dv.getContext();
        documentScroller = new OverScroller(context);
        pageScroller = new Scroller(context);
        zoomer = new Zoomer(dv, this);

        final int currentAdapterIndex =
                getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex));
        switch (getAdapterPagePosition(currentAdapterIndex)) {
            case LEFT:
                // Floored at 0 so that the spread is never offset off screen.
                currentDoublePageViewportOffsetX = (int)
                        Math.max((screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * defaultZoomScale - pageGapWidthPx) / 2f, 0);
                break;
            case RIGHT:
            default:
                currentDoublePageViewportOffsetX = Math.max((screenWidth - getPageWidth(currentPageIndex)) / 2, 0);
                break;
        }

        final int doublePageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * defaultZoomScale);
        final int distanceFromDoublePageTop = (doublePageHeight - getPageHeight(currentPageIndex)) / 2;
        // The vertical offset of the current page is the spread's centered top, floored at 0. The
        // page's own centering inside the spread is added in getPageY.
        currentDoublePageViewportOffsetY = Math.max(0, (screenHeight - doublePageHeight) / 2);
    }

    @Override
    public int getPageWidth(@IntRange(from = 0) final int pageIndex) {
        boolean isCurrentPage = isPageCurrentlyDisplayed(pageIndex);
        // Only the current page and its sibling use the live zoom. All other pages render at the
        // default zoom.
        return (int) (pageSizes.get(pageIndex).width * (isCurrentPage ? currentDoublePageZoomScale : defaultZoomScale));
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) final int pageIndex) {
        boolean isCurrentPage = isPageCurrentlyDisplayed(pageIndex);
        return (int) (pageSizes.get(pageIndex).height * (isCurrentPage ? currentDoublePageZoomScale : defaultZoomScale));
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    @Override
    public void measureChild(@NonNull PageLayout child, int parentWidthSpec, int parentHeightSpec) {
        final int pageIndex = child.getState().getPageIndex();
        final int childWidth = getPageWidth(pageIndex); // already in proper child zoom scale.
        final int childHeight = getPageHeight(pageIndex); // already in proper child zoom scale.
        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, parentWidthSpec);
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, parentHeightSpec);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void layoutChild(@NonNull PageLayout child) {
        final int pageIndex = child.getState().getPageIndex();
        final int pageX = getPageX(pageIndex);
        final int pageY = getPageY(pageIndex);
        final int pageRight = pageX + getPageWidth(pageIndex);
        final int pageBottom = pageY + getPageHeight(pageIndex);
        child.layout(pageX, pageY, pageRight, pageBottom);
    }

    @Override
    public void setPage(@IntRange(from = 0) final int pageIndex) {
        // Nearby targets, at most 4 pages away, are animated. Farther jumps happen instantly.
        setPage(pageIndex, Math.abs(pageIndex - currentPageIndex) <= 4);
    }

    @Override
    public void setPage(@IntRange(from = 0) final int pageIndex, boolean animate) {
        setNewCurrentPage(pageIndex);
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int viewportAdapterIndex = getLeftAdapterIndex(adapterIndex);
        if (!isViewportSettled(viewportAdapterIndex, false)) {
            final int startX = documentScroller.getCurrX();
            final int startY = documentScroller.getCurrY();
            // The destination is clamped to the scrollable range. A viewport near the document end
            // would otherwise scroll past it.
            final int destX = MathUtils.clamp(getViewportX(viewportAdapterIndex), 0, getMaxScrollX());
            final int destY = MathUtils.clamp(getViewportY(viewportAdapterIndex), 0, getMaxScrollY());
            documentScroller.startScroll(startX, startY, destX - startX, destY - startY, animate ? 400 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        } else {
            // If the viewport is already in place, only the page offset inside it needs settling.
            // That settling is started, with animation, if required.
            isPageSettled(true);
        }
    }

    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final boolean isCurrentPage = isPageCurrentlyDisplayed(pageIndex);

        final int distanceFromViewportLeft;
        switch (getAdapterPagePosition(adapterIndex)) {
            case LEFT:
                distanceFromViewportLeft =
                        isCurrentPage
                                ? currentDoublePageViewportOffsetX
                                : (int) Math.max((screenWidth - getDoublePageWidthUnscaled(pageIndex) * defaultZoomScale - pageGapWidthPx) / 2f, 0);
                break;
            case RIGHT:
                // A right page is placed after its left sibling and the gap between them.
                final int siblingAdapterIndex = adapterIndex - 1;
                final int siblingPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(siblingAdapterIndex);
                distanceFromViewportLeft =
                        getPageX(siblingPageIndex) - getViewportX(siblingAdapterIndex)
                                + getPageWidth(siblingPageIndex)
                                + pageGapWidthPx;
                break;
            default:
                distanceFromViewportLeft =
                        isCurrentPage ? currentDoublePageViewportOffsetX : Math.max((screenWidth - getPageWidth(pageIndex)) / 2, 0);
                break;
        }

        return getViewportX(adapterIndex)
                + distanceFromViewportLeft;
    }

    @Override
    public int getPageY(@IntRange(from = 0) int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);

        final boolean isCurrentPage = isPageCurrentlyDisplayed(pageIndex);
        final int doublePageHeight =
                (int) (getDoublePageHeightUnscaled(pageIndex) * (isCurrentPage ? currentDoublePageZoomScale : defaultZoomScale));
        // Within a spread, the shorter page is centered vertically against the taller one.
        final int distanceFromDoublePageTop = (doublePageHeight - getPageHeight(pageIndex)) / 2;
        final int distanceFromViewportTop;
        if (isCurrentPage) {
            distanceFromViewportTop = currentDoublePageViewportOffsetY + distanceFromDoublePageTop;
        } else {
            // Pages not currently displayed sit in the spread centered at the default zoom,
            // floored at 0.
            distanceFromViewportTop = Math.max(0, (screenHeight - doublePageHeight) / 2) + distanceFromDoublePageTop;
        }

        return getViewportY(adapterIndex) + distanceFromViewportTop;
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        return isPageCurrentlyDisplayed(pageIndex) ? currentDoublePageZoomScale : defaultZoomScale;
    }

    @Override
    public boolean onDown() {
        wasZooming = false;
        isTouching = true;
        // Touching stops any running fling immediately, so the drag starts from the current scroll
        // position.
        documentScroller.forceFinished(true);
        onDownX = dv.getScrollX();
        onDownY = dv.getScrollY();
        return true;
    }

    @Override
    public void onUp(boolean lastFingerUp) {
        if (lastFingerUp) {
            // If a double-tap zoom is still animating when the last finger lifts, the state stays
            // zooming, so snapping waits.
            isZooming = !zoomer.isFinished();
            isTouching = false;
            // We'll read current page index from scroller to make sure we snap to the block
            // which dominates visually on the screen.
            requestReadingCurrentPage = true;
            postSnapToPage();
        }
    }

    @Override
    public boolean onDoubleTap(int touchX, int touchY) {
        // Ignoring taps while the viewport settles keeps the zoom from starting against a moving
        // spread.
        if (!viewportSettled) {
            // Ignore double taps while the viewport is still settling.
            return false;
        }
        isTouching = false;

        final int siblingPageIndex = getSiblingPageIndex(currentPageIndex);
        // At the default zoom, a text block under the tap is zoomed to first: the current page is
        // tried, then its sibling.
        if (currentDoublePageZoomScale == defaultZoomScale) {
            /* When we're not in zoomed state, and we have a text block at double-tapped coordinates, we zoom into
             * it's bounds either on the current page, or on its sibling if it exists.
             */
            if (zoomToTextBlock(currentPageIndex, touchX, touchY)) {
                return true;
            } else if (siblingPageIndex != -1 && zoomToTextBlock(siblingPageIndex, touchX, touchY)) {
                return true;
            }
        }
        if (currentDoublePageZoomScale != defaultZoomScale) {
            final float pageAndGapWidth =
                    getDoublePageWidthUnscaled(currentPageIndex)
                            + (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final float pageHeight = getDoublePageHeightUnscaled(currentPageIndex);

            final int startX = currentDoublePageViewportOffsetX;
            final int startY = currentDoublePageViewportOffsetY;
            final float destX = (screenWidth - pageAndGapWidth) / 2f;
            final float destY = (screenHeight - pageHeight) / 2f;
            // Zooming out pivots on the point that maps the current spread bounds onto the
            // centered bounds at the default scale.
            touchX =
                    Zoomer.calculateZoomOutPivot(
                            (int) destX, (int) (destX + pageAndGapWidth), startX, (int) (startX + pageAndGapWidth * currentDoublePageZoomScale));
            final int pivotY = Zoomer.calculateZoomOutPivot((int) destY, (int) (destY + pageHeight), startY, (int) (startY + pageHeight * currentDoublePageZoomScale));

            // If the page is taller than the screen, the tapped vertical position stays the pivot.
            zoomer.performZoom(touchX, pageHeight > screenHeight ? touchY : pivotY, currentDoublePageZoomScale, defaultZoomScale, 400);
        } else {
            // Clamp the pivot so that zooming in doesn't move the page edges into the screen.
            // If there is no such range, zoom around the center of the screen.
            final float newZoom = currentDoublePageZoomScale * 2.5f;
            // The pivot p must keep the left edge at or left of 0 after scaling by newZoom: p +
            // (offset - p) * newZoom <= 0 gives p >= offset * newZoom / (newZoom - 1). For
            // example, offset 100 and newZoom 2.5 give minX 166. maxX mirrors this for the right
            // edge. This assumes the spread is symmetric on screen.
            final int minX = (int) (currentDoublePageViewportOffsetX * (newZoom / (newZoom - 1f)));
            final int maxX = screenWidth - minX;
            int minY = (int) (currentDoublePageViewportOffsetY * (newZoom / (newZoom - 1f)));
            int maxY = screenHeight - minY;
            // When the spread is too narrow for any pivot to keep both edges off screen, minX is
            // not less than maxX, so the zoom pivots on the screen center.
            if (minX >= maxX) {
                touchX = screenWidth / 2;
            } else {
                touchX = MathUtils.clamp(touchX, minX, maxX);
            }
            if (minY >= maxY) {
                touchY = screenHeight / 2;
            } else {
                touchY = MathUtils.clamp(touchY, minY, maxY);
            }

            zoomer.performZoom(touchX, touchY, currentDoublePageZoomScale, newZoom, 400);
        }
        return true;
    }

    @Override
    public boolean computeScroll() {
        // While a pinch is active, the current page is re-read only if a read was requested.
        // Otherwise the page could flip mid-zoom.
        if (!isZooming || requestReadingCurrentPage) {
            if (isTouching) {
                // While the user is touching the screen, derive the current page from the scroll state.
                requestReadingCurrentPage = false;
                currentPageIndex = getCurrentPageBasedOnCurrentScroll();
            }
        }

        if (documentScroller.computeScrollOffset()) {
            // The scroller's position is clamped because it may overshoot the scrollable range.
            final int newScrollX = MathUtils.clamp(documentScroller.getCurrX(), 0, getMaxScrollX());
            final int newScrollY = MathUtils.clamp(documentScroller.getCurrY(), 0, getMaxScrollY());

            dv.scrollTo(
                    newScrollX,
                    newScrollY);
            // The page is reported from the clamped position, not the raw scroller position.
            dv.notifyIfPageChanged(getPageIndex(newScrollX, newScrollY));

            return true;
        }
        final int destPage =
                getPageIndex(dv.getScrollX(), dv.getScrollY());
        final int leftDestAdapterIndex = getLeftAdapterIndex(
                pageIndexConverter.getAdapterIndexFromPageIndex(
                        destPage));
        final int destPageSibling = getSiblingPageIndex(destPage);

        final boolean thisPageIsCurrentPage = currentPageIndex == destPage;
        final boolean siblingPageIsCurrentPage =
                currentPageIndex == destPageSibling && destPageSibling != -1;

        viewportSettled = isViewportSettled(leftDestAdapterIndex, false);
        // Once the document scroll has settled on a spread that contains neither the current page
        // nor its sibling, that spread becomes current. The method returns false, so no further
        // page-scroller step runs in this frame.
        if (viewportSettled && !thisPageIsCurrentPage && !siblingPageIsCurrentPage) {
            setNewCurrentPage(destPage);
            dv.notifyIfZoomed();
            ViewCompat.postInvalidateOnAnimation(dv);
            return false;
        }
        dv.notifyIfZoomed();
        // The page scroller moves the spread's offsets inside the viewport. It is applied only
        // once the viewport is settled, so offsets and document scroll don't move together.
        if (pageScroller.computeScrollOffset() && viewportSettled) {
            readCurrPageXYFromScroller();

            PageLayout currPageView = dv.getChildWithPageIndex(currentPageIndex);
            if (currPageView != null) {
                layoutChild(currPageView);
            }
            PageLayout siblingPageView =
                    dv.getChildWithPageIndex(getSiblingPageIndex(currentPageIndex));
            if (siblingPageView != null) {
                layoutChild(siblingPageView);
            }

            return true;
        } else if (!isZooming) {
            // A deferred read that computeScroll hasn't consumed yet happens here, after the page
            // scroller finishes and zooming has ended.
            if (requestReadingCurrentPage) {
                // A page read was requested at touch or scale end and hasn't happened yet.
                requestReadingCurrentPage = false;
                currentPageIndex = getCurrentPageBasedOnCurrentScroll();
            }
        }

        return false;
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void snapToPage(boolean animate) {
        // computeScroll runs first for its side effects: it advances the scrollers, may adopt a
        // new current page and refreshes viewportSettled. Only then are the snap decisions made.
        final boolean isScrolling = computeScroll();
        final boolean pageNeedsToBeSettled = !isPageSettled(false);
        // A running document or page scroll suppresses snapping, unless the page itself still
        // needs settling.
        if (isScrolling && !pageNeedsToBeSettled) {
            return;
        }
        if (isZooming) {
            return;
        }
        if (isTouching) {
            // Don't snap while the user is touching the viewport.
            return;
        }

        final int destinationAdapterIndex = getAdapterIndex(dv.getScrollX(), dv.getScrollY());
        // Settling always targets the left slot of the spread under the current scroll.
        final int leftDestinationAdapterIndex = PaginatedDoublePageLayoutManager.this.getLeftAdapterIndex(destinationAdapterIndex);
        // Settling the viewport comes before settling the page. Both may start scroll animations;
        // they drive different scrollers.
        viewportSettled = isViewportSettled(leftDestinationAdapterIndex, true, animate);
        isPageSettled(!isZooming, animate);
    }

    @Override
    public boolean onScaleBegin(float scaleFactor, float focusX, float focusY) {
        wasZooming = true;

        final int leftCurrentAdapterIndex = getLeftAdapterIndex(
                PaginatedDoublePageLayoutManager.this.pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex));
        // A pinch is accepted only when the viewport is fully settled. Otherwise zooming would
        // fight the document scroller.
        isZooming = isViewportSettled(leftCurrentAdapterIndex, false);

        // The focus is stored in PDF coordinates so that onScale can measure how far that PDF
        // point drifted under the new scale.
        scaleFocusPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currentPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(scaleFocusPdfPoint, tempMatrix);

        return isZooming;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        // The scale is clamped to [minZoomScale, maxZoomScale]. A clamped value equal to the
        // current one changes nothing, so relayout is skipped.
        final float newScale =
                MathUtils.clamp(scaleFactor * currentDoublePageZoomScale, minZoomScale, maxZoomScale);
        if (newScale == currentDoublePageZoomScale) {
            return true;
        }
        currentDoublePageZoomScale = newScale;

        final PointF newFocusedPdfPoint = tempPoint;
        newFocusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currentPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(newFocusedPdfPoint, tempMatrix);

        // The drift of the focus point, converted back to view pixels, is applied as a
        // page-scroller offset. The Y sign is flipped because PDF y grows upward.
        final int childCorrectionX =
                (int) TransformationUtils.transformSize(
                        newFocusedPdfPoint.x - scaleFocusPdfPoint.x, tempMatrix);
        final int childCorrectionY =
                (int)
                        -TransformationUtils.transformSize(
                                newFocusedPdfPoint.y - scaleFocusPdfPoint.y, tempMatrix);

        PageLayout currPageView = dv.getChildWithPageIndex(currentPageIndex);
        if (currPageView != null) {
            // Exact specs because we measure already for currentDoublePageZoom.
            measureChild(
                    currPageView,
                    View.MeasureSpec.EXACTLY,
                    View.MeasureSpec.EXACTLY);
            layoutChild(currPageView);
            ViewCompat.postInvalidateOnAnimation(dv);
        }

        PageLayout currPageViewSibling = dv.getChildWithPageIndex(getSiblingPageIndex(currentPageIndex));
        if (currPageViewSibling != null) {
            // Exact specs because we measure already for currentDoublePageZoom.
            measureChild(
                    currPageViewSibling,
                    View.MeasureSpec.EXACTLY,
                    View.MeasureSpec.EXACTLY);
            layoutChild(currPageViewSibling);
            ViewCompat.postInvalidateOnAnimation(dv);
        }

        pageScroller.startScroll(
                currentDoublePageViewportOffsetX,
                currentDoublePageViewportOffsetY,
                childCorrectionX,
                childCorrectionY,
                0);
        return true;
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        isZooming = false;
        // We'll read current page index from scroller to make sure we snap to the block which
        // dominates visually on the screen.
        requestReadingCurrentPage = true;
        postSnapToPage();
    }

    @Override
    public void zoomBy(int postX, int postY, @IntRange(from = 0) int pageIndex, float scaleFactor, long duration) {
        zoomTo(postX, postY, pageIndex, currentDoublePageZoomScale * scaleFactor, duration);
    }

    @Override
    protected void zoomTo(
            int postX,
            int postY,
            @IntRange(from = 0) final int pageIndex,
            float scale,
            long duration,
            long zoomOnPageChangedDelay
    ) {
        long additionalDelay = 0;
        // Only pages outside the current spread force a page change and the extra delay.
        if (!isPageCurrentlyDisplayed(pageIndex)) {
            setPage(pageIndex, false);
            additionalDelay = zoomOnPageChangedDelay;
        }
        dv.postDelayed(
                () -> {
                    final PointF screenPoint = new PointF(postX, postY);
                    TransformationUtils.convertPdfPointToViewPoint(
                            screenPoint, getPdfToPageLayoutTransformation(pageIndex, null));

                    // zoomTo is relative to the current scale. For example, a target of 3 at a
                    // current scale of 1.5 gives 2, so the visible rect is half the screen in each
                    // direction, centered on the point.
                    final float zoomTo = scale / currentDoublePageZoomScale;
                    final int visibleAnchorWidth = (int) (screenWidth / zoomTo);
                    final int visibleAnchorHeight = (int) (screenHeight / zoomTo);
                    final RectF rectAroundThePoint =
                            new RectF(
                                    screenPoint.x - (visibleAnchorWidth / 2),
                                    screenPoint.y - (visibleAnchorHeight / 2),
                                    screenPoint.x + (visibleAnchorWidth / 2),
                                    screenPoint.y + (visibleAnchorHeight / 2));

                    zoomToPageRect(rectAroundThePoint, pageIndex, duration);
                },
                additionalDelay);
    }

    @Override
    public void zoomTo(@NonNull final RectF pdfRect, @IntRange(from = 0) int pageIndex, long duration) {
        long additionalDelay = 0;
        final int currentPageSiblingIndex = getSiblingPageIndex(currentPageIndex);
        if (currentPageIndex != pageIndex && pageIndex != currentPageSiblingIndex) {
            setPage(pageIndex, false);
            // After a page change, the zoom waits 500 ms so the new spread can be laid out first.
            additionalDelay = 500;
        }
        dv.postDelayed(
                () -> {
                    RectF screenRect = new RectF();
                    TransformationUtils.convertPdfRectToViewRect(
                            pdfRect, screenRect, getPdfToPageLayoutTransformation(pageIndex, null));
                    zoomToPageRect(screenRect, pageIndex, duration);
                },
                additionalDelay);
    }

    @Override
    public void scrollBy(int dx, int dy, int duration) {
        pageScroller.startScroll(
                currentDoublePageViewportOffsetX,
                currentDoublePageViewportOffsetY,
                -dx + screenWidth / 2,
                -dy + screenHeight / 2,
                duration);
        // Request a redraw so the scroll animation gets computed.
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    protected void zoomToPageRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        zoomToPageRectImpl(rect, pageIndex, duration, true);
    }

    @Override
    protected void zoomToScreenRect(@NonNull RectF rect, long duration) {
        zoomToPageRectImpl(rect, currentPageIndex, duration, false);
    }

    @Override
    protected void smartZoom(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        // Offset of the page within the viewport, without the gap for right pages.
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final boolean isRightAdapterPosition =
                getAdapterPagePosition(adapterIndex) == DoublePageLayoutManager.PagePosition.RIGHT;

        final int pageOffsetX =
                getPageX(pageIndex)
                        - getViewportX(adapterIndex)
                        - (isRightAdapterPosition ? pageGapWidthPx : 0);
        final int pageOffsetY =
                getPageY(pageIndex)
                        - getViewportY(adapterIndex);

        final int pivotX =
                Zoomer.calculateZoomOutPivot(
                        (int) rect.left + pageOffsetX,
                        (int) rect.right + pageOffsetX,
                        0,
                        screenWidth);
        final int pivotY =
                Zoomer.calculateZoomOutPivot(
                        (int) rect.top + pageOffsetY,
                        (int) rect.bottom + pageOffsetY,
                        0,
                        screenHeight);

        // The new scale fits the rect's width to the screen. For example, a screen of 1000, a rect
        // of 250 and a current scale of 1 give 4.
        final float newScale = currentDoublePageZoomScale * screenWidth / rect.width();
        zoomer.performZoom(
                pivotX + (isRightAdapterPosition ? (pageGapWidthPx / newScale) : 0),
                pivotY,
                currentDoublePageZoomScale,
                newScale,
                duration);
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void scrollTo(
            @NonNull final RectF pdfRect,
            @IntRange(from = 0) final int pageIndex,
            long duration,
            final boolean scrollWhenVisible) {
        final RectF viewRect = new RectF(pdfRect);
        TransformationUtils.convertPdfRectToViewRect(
                viewRect, getPdfToPageLayoutTransformation(pageIndex, null));

        final RectF visiblePageRect = getVisiblePageRect(pageIndex);

        // Only scroll to the new location if the point was not already visible.
        if (scrollWhenVisible
                || !isPageCurrentlyDisplayed(pageIndex)
                || !visiblePageRect.contains(viewRect)) {
            final float widthScaleRatio = visiblePageRect.width() / viewRect.width();
            final float heightScaleRatio = visiblePageRect.height() / viewRect.height();
            // If we do both zoom and scroll we will use the lower zoom level to fit both
            // horizontally and vertically, that is why we get the minimum of both values.
            // Also consider the case where the factor is bigger than 1.
            final float currentZoomScale = getZoomScale(pageIndex);
            // The chosen scale never exceeds the current one and fits the rect in both directions.
            // It is then kept between max(min, default) and max, so this never zooms out below the
            // default.
            final float zoomScale =
                    MathUtils.clamp(
                            Math.min(
                                    currentZoomScale, Math.min(currentZoomScale * widthScaleRatio, currentZoomScale * heightScaleRatio)),
                            // Clamp the zoom factor to the valid range, never below the default zoom.
                            Math.max(getMinZoomScale(), getDefaultZoomScale()), getMaxZoomScale());

            // Changes the page first if needed, then zooms into the point after the given delay.
            zoomTo(
                    (int) pdfRect.centerX(),
                    (int) pdfRect.centerY(),
                    pageIndex,
                    zoomScale,
                    duration,
                    100);
        }
    }

    @Override
    @NonNull
    public RectF snapRectToPage(@NonNull RectF pageRect) {
        final RectF targetSettledPage = new RectF(pageRect);

        // Realistically speaking we should always be fully on one page when doing this check.
        final int currPageIndex = getCurrentPageIndex();

        final int doublePageHeight = (int) (getDoublePageHeightUnscaled(currPageIndex) * currentDoublePageZoomScale);
        final int doublePageWidth = (int) (getDoublePageWidthUnscaled(currPageIndex) * currentDoublePageZoomScale);

        // Vertical snap means that the desired page (pageRect) cannot be taller than the actual
        // page itself, if it is then center the page.
        final float verticalSnapOffset;
        // If the rect is taller than the spread, it is centered on the spread. Otherwise it is
        // shifted so it starts at or above the top and ends within the spread.
        if (doublePageHeight < pageRect.height()) {
            verticalSnapOffset = -(targetSettledPage.top + (int) (pageRect.height() - doublePageHeight) / 2);
        } else {
            // For example, with a spread height of 800 and a rect from 100 to 900, the offset is
            // -min(100, 100) = -100, so the rect becomes 0 to 800.
            verticalSnapOffset = -Math.min(targetSettledPage.top, Math.max(pageRect.bottom - doublePageHeight, 0));
        }
        // Horizontal snap means that the desired page (pageRect) cannot be wider than the actual
        // page itself, if it is then center the page.
        final float horizontalSnapOffset;
        // The horizontal rule is the same as the vertical one, applied to widths.
        if (doublePageWidth < pageRect.width()) {
            horizontalSnapOffset = -(targetSettledPage.left + (int) (pageRect.width() - doublePageWidth) / 2);
        } else {
            horizontalSnapOffset = -Math.min(targetSettledPage.left, Math.max(pageRect.right - doublePageWidth, 0));
        }

        targetSettledPage.top += verticalSnapOffset;
        targetSettledPage.bottom += verticalSnapOffset;
        targetSettledPage.left += horizontalSnapOffset;
        targetSettledPage.right += horizontalSnapOffset;

        return targetSettledPage;
    }

    @Override
    public void setViewState(@NonNull final LayoutManager.ViewState viewState) {
        this.pendingViewStateForRestore = viewState;

        setPage(viewState.currentPageIndex, false);
        postOnScroll(
                () -> {
                    // A restore at the default zoom needs no zooming. Setting the page is enough.
                    if (viewState.currentZoom != defaultZoomScale) {
                        // Center the screen point given the PSPDFKit zoom level given to us in the view
                        // state.
                        final PointF screenPoint = DrawingUtils.getRectCenter(viewState.visiblePdfRect);
                        TransformationUtils.convertPdfPointToViewPoint(
                                screenPoint, getPdfToPageLayoutTransformation(viewState.currentPageIndex, null));

                        // The visible area is the screen divided by the saved zoom. For example,
                        // zoom 2 on a 1000 px wide screen gives a 500 px wide rect around the
                        // saved center.
                        final int visibleAnchorWidth = (int) (screenWidth / viewState.currentZoom);
                        final int visibleAnchorHeight = (int) (screenHeight / viewState.currentZoom);
                        final RectF rectAroundThePoint =
                                new RectF(
                                        screenPoint.x - (visibleAnchorWidth / 2),
                                        screenPoint.y - (visibleAnchorHeight / 2),
                                        screenPoint.x + (visibleAnchorWidth / 2),
                                        screenPoint.y + (visibleAnchorHeight / 2));

                        final RectF snappedTarget = snapRectToPage(rectAroundThePoint);
                        zoomToScreenRect(snappedTarget, 0);
                    }
                    // The restored callback fires only if no newer view state replaced this one
                    // while the scroll was pending.
                    if (pendingViewStateForRestore == viewState) {
                        pendingViewStateForRestore = null;
                        dv.onViewStateRestored(viewState);
                    }
                });
    }

    private int getCurrentPageBasedOnCurrentScroll() {
        final int currentLeftPageIndex = getLeftPageIndex(currentPageIndex);
        final int currentRightPageIndex = getSiblingPageIndex(currentLeftPageIndex);
        final int indexOfPageThatTakesMajorityOfTheScreen;
        // Without a sibling, or when not zoomed in, the left page is the current one.
        // When zoomed into a spread, the page covering the horizontal center of the screen is current.
        if (currentRightPageIndex != -1
                && currentDoublePageZoomScale > getDefaultZoomScale() + 0.01f) {
            final boolean leftPageIsCurrent;
            // The left page wins when its right edge lies past the screen center. For example,
            // offset -300, left width 900 and screen 1000: 900 > 300 + 500, so the left page is
            // current.
            if (currentDoublePageViewportOffsetX > 0) {
                leftPageIsCurrent =
                        getPageWidth(currentLeftPageIndex) + currentDoublePageViewportOffsetX
                                > screenWidth / 2;
            } else {
                leftPageIsCurrent = getPageWidth(currentLeftPageIndex) > (-currentDoublePageViewportOffsetX + screenWidth / 2);
            }
            indexOfPageThatTakesMajorityOfTheScreen = leftPageIsCurrent ? currentLeftPageIndex : currentRightPageIndex;
        } else {
            indexOfPageThatTakesMajorityOfTheScreen = currentLeftPageIndex;
        }
        return indexOfPageThatTakesMajorityOfTheScreen;
    }

    private void zoomToPageRectImpl(
            @NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean clampToRect) {
        final int adapterIndex =
                PaginatedDoublePageLayoutManager.this.pageIndexConverter.getAdapterIndexFromPageIndex(
                        pageIndex);
        final RectF currentVisibleRect = new RectF(0, 0, screenWidth, screenHeight);
        // Adjust the position of the target rect for the two page-left/right split configuration
        // of the double page viewport.
        int offsetX = getPageX(pageIndex) - getViewportX(adapterIndex);
        int offsetY = getPageY(pageIndex) - getViewportY(adapterIndex);
        // eg. the page could be offset by some x pixels from the screen edge, so the target visible
        // rect needs to encompass the point that the desired rect
        // sits in (with respect to the coordinate system of the whole document not the double page
        // viewport).
        rect.left += offsetX;
        rect.right += offsetX;
        rect.top += offsetY;
        rect.bottom += offsetY;

        // If the screen view rect is wider or taller than the size of the single or double page,
        // this rect should be clamped into the view so that you can easily assume that you are
        // referencing a 0,0 (top left) point as it will be relative to the page, not relative to the
        // viewport (especially in the case of when you zoom out to a larger single page size).
        if (clampToRect) {
            clampScreenRectToPage(rect, pageIndex);
        }

        zoomer.performZoom(currentVisibleRect, rect, currentDoublePageZoomScale, duration);
    }

    private void clampScreenRectToPage(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        // The clamp bounds start at the spread's offset only when it is negative, meaning the
        // spread is scrolled past the left or top edge. They never start after 0.
        final int pageX = Math.min(currentDoublePageViewportOffsetX, 0);
        final int pageY = Math.min(currentDoublePageViewportOffsetY, 0);

        // The bounds are at least the screen size, so a spread smaller than the screen can still
        // be framed anywhere on screen.
        final int maxWidth =
                (int) Math.max(getDoublePageWidthUnscaled(pageIndex) * currentDoublePageZoomScale, screenWidth);
        final int maxHeight =
                (int) Math.max(getDoublePageHeightUnscaled(pageIndex) * currentDoublePageZoomScale, screenHeight);
        DrawingUtils.clampScreenRectToRect(rect, new RectF(pageX, pageY, maxWidth, maxHeight));
    }

    private boolean isPageCurrentlyDisplayed(@IntRange(from = 0) int pageIndex) {
        return pageIndex == currentPageIndex || pageIndex == getSiblingPageIndex(currentPageIndex);
    }

    private boolean zoomToTextBlock(int pageIndex, int touchX, int touchY) {
        final PageLayout targetPage = dv.getChildWithPageIndex(pageIndex);
        if (targetPage == null) {
            return false;
        }
        // Touch coordinates are converted to the page's own coordinates using scroll and page
        // position before the text-block lookup.
        final RectF pageTextBlock = targetPage.getPageTextBlock(
                touchX + dv.getScrollX() - getPageX(pageIndex),
                touchY + dv.getScrollY() - getPageY(pageIndex)
        );
        if (pageTextBlock != null) {
            smartZoom(pageTextBlock, pageIndex, 400);
            return true;
        }

        return false;
    }

    private boolean isViewportSettled(@IntRange(from = 0) final int adapterIndex, boolean autoscroll) {
        return isViewportSettled(adapterIndex, autoscroll, true);
    }

    private boolean isViewportSettled(@IntRange(from = 0) final int adapterIndex, boolean autoscroll, boolean animate) {
        // The viewport is settled only when the document scroll exactly equals the viewport
        // origin. There is no tolerance.
        final int settleDx = getViewportX(adapterIndex) - dv.getScrollX();
        final int settleDy = getViewportY(adapterIndex) - dv.getScrollY();
        if (settleDx == 0 && settleDy == 0) {
            return true;
        }
        if (autoscroll) {
            documentScroller.startScroll(
                    dv.getScrollX(), dv.getScrollY(), settleDx, settleDy, animate ? 400 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        return false;
    }

    boolean isPageSettled(boolean autoscroll) {
        return isPageSettled(autoscroll, true);
    }

    private boolean isPageSettled(boolean autoscroll, boolean animate) {
        final int startX = currentDoublePageViewportOffsetX;
        final int startY = currentDoublePageViewportOffsetY;
        final int pageGapWidth = isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx;
        final int pageAndGapWidth =
                (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                        + pageGapWidth;
        final int pageAndGapHeight =
                (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);
        // A spread that fits is centered. A larger spread keeps its current offset and is handled
        // by the min/max offset clamps.
        final int destX = pageAndGapWidth <= screenWidth ? (screenWidth - pageAndGapWidth) / 2 : startX;
        final int destY = pageAndGapHeight <= screenHeight ? (screenHeight - pageAndGapHeight) / 2 : startY;

        // Below the default zoom, a double tap at the screen center zooms back to the default,
        // since the offset checks don't apply then.
        if (currentDoublePageZoomScale + 0.01f < defaultZoomScale) {
            if (autoscroll) {
                onDoubleTap(screenWidth / 2, screenHeight / 2);
            }
            return false;
        }
        // Already at the target, nothing scrolls, so the page counts as settled.
        if (startX == destX && startY == destY) {
            return true;
        }

        if (autoscroll) {
            pageScroller.startScroll(startX, startY, destX - startX, destY - startY, animate ? 400 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        return false;
    }

    /**
     * These bounds keep the spread covering the screen when zoomed, and centered when it fits. For
     * example, with a screen of 1000 and a spread plus gap of 1200, the X offset is limited to
     * -200..0. A spread of 800 gives 200..200.
     */
    int getMinPageOffsetX() {
        return (int) Math.min(screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx), 0);
    }

    int getMaxPageOffsetX() {
        return (int) Math.max(screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx), 0);
    }

    int getMinPageOffsetY() {
        return (int) Math.min(screenHeight - getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale, 0);
    }

    int getMaxPageOffsetY() {
        return (int) Math.max(screenHeight - getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale, 0);
    }

    void setNewCurrentPage(@IntRange(from = 0) int pageIndex) {
        // Only moving to a page outside the current spread resets zoom and offsets. Switching
        // between the two pages of a spread keeps the current zoom.
        final boolean requiresPageReset = !isPageCurrentlyDisplayed(pageIndex);
        if (requiresPageReset) {
            // New page, so we should reset current zoom factor.
            currentDoublePageZoomScale = defaultZoomScale;
            // The horizontal offset follows the left page, the vertical one the taller page.
            final int leftPageAdapterIndex = PaginatedDoublePageLayoutManager.this.getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex));
            final int leftPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(leftPageAdapterIndex);
            final int finalPageIndex = PaginatedDoublePageLayoutManager.this.getTallerPageIndex(pageIndex);
            currentDoublePageViewportOffsetX = getPageX(leftPageIndex) - getViewportX(leftPageAdapterIndex);
            // The vertical offset is taken from the taller page of the pair so both pages fit
            // inside the spread's height.
            currentDoublePageViewportOffsetY = getPageY(finalPageIndex) - getViewportY(pageIndexConverter.getAdapterIndexFromPageIndex(finalPageIndex));
        }
        // The old index must be captured before currentPageIndex is overwritten. Its views are
        // re-measured below at defaultZoomScale, because isPageCurrentlyDisplayed no longer
        // matches them.
        final int oldCurrentPageIndex = currentPageIndex;
        currentPageIndex = pageIndex;

        if (requiresPageReset) {
            // Re-measure and re-layout the previously displayed pages, since their zoom scale
            // has been reset.
            final PageLayout oldCurrentPageView = dv.getChildWithPageIndex(oldCurrentPageIndex);
            if (oldCurrentPageView != null) {
                measureChild(
                        oldCurrentPageView,
                        View.MeasureSpec.EXACTLY,
                        View.MeasureSpec.EXACTLY);
                layoutChild(oldCurrentPageView);
            }
            final PageLayout oldCurrentPageSiblingPageView =
                    dv.getChildWithPageIndex(getSiblingPageIndex(oldCurrentPageIndex));
            if (oldCurrentPageSiblingPageView != null) {
                measureChild(
                        oldCurrentPageSiblingPageView,
                        View.MeasureSpec.EXACTLY,
                        View.MeasureSpec.EXACTLY);
                layoutChild(oldCurrentPageSiblingPageView);
            }
        }
    }

    private void readCurrPageXYFromScroller() {
        // Offsets aren't clamped while zooming, so a pinch can move the spread freely. They are
        // clamped once zooming stops.
        if (isZooming) {
            currentDoublePageViewportOffsetX = pageScroller.getCurrX();
            currentDoublePageViewportOffsetY = pageScroller.getCurrY();
        } else {
            currentDoublePageViewportOffsetX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currentDoublePageViewportOffsetY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        }
    }
}
