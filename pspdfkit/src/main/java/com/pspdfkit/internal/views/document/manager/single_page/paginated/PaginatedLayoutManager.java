package com.pspdfkit.internal.views.document.manager.single_page.paginated;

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
import com.pspdfkit.internal.views.document.manager.single_page.SinglePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * This abstract class is used as a base for layout managers where user is able to scroll above and
 * below a currently visible page and can zoom any page.
 */
abstract class PaginatedLayoutManager extends SinglePageLayoutManager {

    /**
     * Current page index.
     * <p>
     * This variable is maintained because after Scroller completes scroll animation, it
     * returns only current coordinates which doesn't hold the information about where the center
     * of the screen is placed. It is crucial to know where the center is placed as it has to be
     * where the current page is. If it is known which page is currently centered, it's easy to do
     * fail-safe checks in order to avoid flickering of currently displayed page.
     */
    int currPageIndex = 0;

    /**
     * Previous current page index.
     * <p>
     * This variable is used for detecting new currently displayed page.
     */
    private int previousCurrPageIndex = 0;

    /**
     * Scale of the current page.
     * <p>
     * This is immediately set to defaultZoomScale when view is scrolled. Zoom is then based on this
     * scale, not the defaultZoomScale.
     */
    float currPageScale;

    /**
     * X coordinate of the current page to be drawn.
     * <p>
     * Maintained so user the user is able to zoom anywhere and the page stays in view.
     */
    int currPageX;

    /**
     * Y coordinate of the current page to be drawn.
     * <p>
     * Maintained so user the user is able to zoom anywhere and the page stays in view.
     */
    int currPageY;

    /**
     * <code>OverScroller</code> used for scrolling the document itself including all pages.
     */
    @NonNull
    OverScroller documentScroller;

    /**
     * <code>Scroller</code> used for scrolling the currently visible page.
     */
    @NonNull
    Scroller pageScroller;

    /**
     * The x document scroll position at the beginning of a fling.
     */
    int flingStartX;

    /**
     * The y document scroll position at the beginning of a fling.
     */
    int flingStartY;

    /**
     * If the viewport is settled. This is only used to detect transitions when the viewport was previously settled
     * and isn't anymore, or vice-versa.
     */
    boolean viewportSettled = true;

    /**
     * If the user was zooming last time it was detected.
     */
    boolean wasZooming;

    /**
     * If the user is currently zooming.
     */
    private boolean isZooming = false;

    /**
     * Pdf point under the scale focus at the beginning of scaling.
     */
    private final PointF focusedPdfPoint = new PointF();

    /**
     * Temporary point used for holding coordinates of focused document point during scaling.
     */
    private final PointF tempPoint = new PointF();

    /**
     * Temporary matrix used during onScale method.
     */
    private final Matrix tempMatrix = new Matrix();

    /**
     * Zoomer used for performing zoom animations.
     */
    private final Zoomer zoomer;

    PaginatedLayoutManager(@NonNull DocumentView dv,
                           int screenWidth, int screenHeight,
                           float defaultZoomScale, float minZoomScale, float maxZoomScale,
                           int pageSpacing, boolean fitToScreen,
                           @NonNull PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacing, fitToScreen, pageIndexConverter);
        final Context context = dv.getContext();
        documentScroller = new OverScroller(context);
        pageScroller = new Scroller(context);
        zoomer = new Zoomer(dv, this);

        // Centers the page at the default scale, but never with a negative offset. With a 1080 px
        // screen and width 500 at scale 2.0, the offset is (1080 - 1000) / 2 = 40. With width 600
        // it would be -60, so 0 is used.
        currPageX = (int) Math.max((screenWidth - pageSizes.get(currPageIndex).width * defaultZoomScale) / 2.0f, 0);
        currPageY = (int) Math.max((screenHeight - pageSizes.get(currPageIndex).height * defaultZoomScale) / 2.0f, 0);
    }

    /**
     * Returns the current page width in pixels.
     *
     * @param pageIndex The index of the page in the document.
     * @return Current page width multiplied by the current scale.
     */
    @Override
    public int getPageWidth(@IntRange(from = 0) final int pageIndex) {
        // Only the current page uses currPageScale. Every other page is sized at defaultZoomScale.
        // The cast truncates toward zero.
        return pageIndex == currPageIndex ? (int) (pageSizes.get(pageIndex).width * currPageScale) : (int) (pageSizes.get(pageIndex).width * defaultZoomScale);
    }

    /**
     * Returns the current page height in pixels.
     *
     * @param pageIndex The index of the page in the document.
     * @return Current page height multiplied by the current scale.
     */
    @Override
    public int getPageHeight(@IntRange(from = 0) final int pageIndex) {
        return pageIndex == currPageIndex ? (int) (pageSizes.get(pageIndex).height * currPageScale) : (int) (pageSizes.get(pageIndex).height * defaultZoomScale);
    }

    /**
     * Returns current page index which determines which page is normal scale or in the middle of the screen when user stops scrolling.
     *
     * @return Current page index.
     */
    @Override
    public int getCurrentPageIndex() {
        return currPageIndex;
    }

    /**
     * Used for determining the width and height of the child when measuring pages.
     */
    @Override
    public void measureChild(@NonNull final PageLayout child, final int widthMeasureSpec, final int heightMeasureSpec) {
        final int pageIndex = child.getState().getPageIndex();
        final int childWidth = getPageWidth(pageIndex);
        final int childHeight = getPageHeight(pageIndex);

        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, widthMeasureSpec);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, heightMeasureSpec);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Used for assigning appropriate page X and Y coordinates.
     */
    @Override
    public void layoutChild(@NonNull final PageLayout child) {
        final int pageIndex = child.getState().getPageIndex();
        final int childLeft = getPageX(pageIndex);
        final int childTop = getPageY(pageIndex);
        final int childRight = childLeft + getPageWidth(pageIndex);
        final int childBottom = childTop + getPageHeight(pageIndex);
        child.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Sets new page index to be scrolled to.
     *
     * @param newPageIndex The index of the page in the document.
     */
    @Override
    public void setPage(@IntRange(from = 0) final int newPageIndex) {
        // Only jumps of up to two pages are animated. From page 3, going to 5 animates and going
        // to 6 jumps.
        setPage(newPageIndex, Math.abs(newPageIndex - currPageIndex) <= 2);
    }

    /**
     * Jump to a page.
     *
     * @param newPageIndex The index of the page in the document.
     * @param animated     Set to true if user wants animated scrolling or false otherwise.
     */
    @Override
    public void setPage(@IntRange(from = 0) final int newPageIndex, final boolean animated) {
        // The target page is made current first, so it is at default scale before the viewport
        // position is checked.
        setNewCurrentPage(newPageIndex);
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(newPageIndex);

        // We only want to start scrolling if the viewport is not yet settled.
        if (!isViewportSettled(newPageIndex, false)) {
            final int startX = documentScroller.getCurrX();
            final int startY = documentScroller.getCurrY();
            // The target is clamped to the scroll range so the scroller never ends outside the
            // document. A duration of 0 jumps on the next computeScrollOffset.
            final int dx = MathUtils.clamp(getViewportX(adapterIndex), 0, getMaxScrollX()) - startX;
            final int dy = MathUtils.clamp(getViewportY(adapterIndex), 0, getMaxScrollY()) - startY;
            documentScroller.startScroll(startX, startY, dx, dy, animated ? 400 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        } else {
            // The viewport is already in place, so only the page's scale and offset are settled.
            isPageSettled(true);
        }
    }

    /**
     * @return X coordinate of the page for the offsetting.
     */
    @Override
    public int getPageX(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final float pageWidth = pageSizes.get(pageIndex).width;
        final int offsetX;

        // The current page may be zoomed, so it uses its own offset.
        if (pageIndex == currPageIndex) {
            offsetX = currPageX;
        } else {
            // Non-current pages are centered at the default scale, with the offset kept at 0 or
            // above when wider than the screen.
            offsetX = (int) Math.max((screenWidth - pageWidth * defaultZoomScale) / 2.0f, 0);
        }

        return getViewportX(adapterIndex) + offsetX;
    }

    /**
     * @return Y coordinate of the page for the offsetting.
     */
    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final float pageHeight = pageSizes.get(pageIndex).height;
        final int offsetY;

        // The current page may be zoomed, so it uses its own offset.
        if (pageIndex == currPageIndex) {
            offsetY = currPageY;
        } else {
            offsetY = (int) Math.max((screenHeight - pageHeight * defaultZoomScale) / 2.0f, 0);
        }

        return getViewportY(adapterIndex) + offsetY;
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    /**
     * Returns the current zoom scale. This is fixed except for the current page which is non-fixed
     * when in zoomed mode.
     *
     * @return Current page scale if {@link #currPageIndex} is the same as pageIndex otherwise the default zoom scale.
     */
    @Override
    public float getZoomScale(@IntRange(from = 0) final int pageIndex) {
        return currPageIndex == pageIndex ? currPageScale : defaultZoomScale;
    }

    /**
     * When user touches the screen in a <code>Scroller</code> way. This is triggered for the very
     * first touch.
     *
     * @return True if the event is handled, false otherwise.
     */
    @Override
    public boolean onDown() {
        wasZooming = false;
        isTouching = true;
        // A new touch stops any running document fling. The scroll position is recorded as the
        // start of a possible fling.
        documentScroller.forceFinished(true);
        flingStartX = dv.getScrollX();
        flingStartY = dv.getScrollY();
        return true;
    }

    /**
     * On lifting the finger.
     */
    @Override
    public void onUp(final boolean lastFingerUp) {
        if (lastFingerUp) {
            // isZooming is cleared only after a running zoom animation finishes, so its offsets
            // stay unclamped until then.
            if (zoomer.isFinished()) {
                isZooming = false;
            }
            isTouching = false;
            postSnapToPage();
        }
    }

    /**
     * CALLBACKS FROM GESTURE DETECTOR
     * <p>
     * Method called in GestureDetector implementation called when a touch is up from DOUBLE tap action.
     * It scrolls to pointed position and scale the document/page accordingly.
     *
     * @param x x-pos of the event
     * @param y y-pos of the event
     * @return True if the event is handled, false otherwise.
     */
    @Override
    public boolean onDoubleTap(final int x, final int y) {
        // Double taps are ignored while the document is still scrolling between pages.
        if (!viewportSettled) return false;

        isTouching = false;

        final PageLayout currPageView = dv.getChildWithPageIndex(currPageIndex);
        // Smart zoom is only tried at the default scale. Tap coordinates are made page-local by
        // adding the document scroll and subtracting the page origin.
        if (currPageView != null && currPageScale == defaultZoomScale) {

            // If zooming in, check if any text block is present. if yes, then enter smart zoom
            final RectF pageTextBlock = currPageView.getPageTextBlock(
                    x + dv.getScrollX() - getPageX(currPageIndex),
                    y + dv.getScrollY() - getPageY(currPageIndex));

            if (pageTextBlock != null) {
                smartZoom(pageTextBlock, currPageIndex, 400L);
                return true;
            }
        }

        // When already zoomed, a double tap zooms back to defaultZoomScale, with pivots chosen so
        // the page does not shift sideways.
        if (currPageScale != defaultZoomScale) {

            final float pageWidth = pageSizes.get(currPageIndex).width;
            final float pageHeight = pageSizes.get(currPageIndex).height;

            final int currentPageLeft = currPageX;
            final int currentPageTop = currPageY;

            final float screenLeft = (screenWidth - pageWidth) / 2f;
            final float screenRight = screenLeft + pageWidth;
            final float screenTop = (screenHeight - pageHeight) / 2f;
            final float screenBottom = screenTop + pageHeight;

            final int pageLeft = currentPageLeft;
            final int pageRight = (int) (currentPageLeft + pageWidth * currPageScale);
            final int pageTop = currentPageTop;
            final int pageBottom = (int) (currentPageTop + pageHeight * currPageScale);

            // Calculate the most reasonable x and y focus point without page shifting
            final int newX = Zoomer.calculateZoomOutPivot((int) screenLeft, (int) screenRight, pageLeft, pageRight);
            final int newY = Zoomer.calculateZoomOutPivot((int) screenTop, (int) screenBottom, pageTop, pageBottom);

            // If the unscaled page height exceeds the screen height, the tap y is used as the
            // vertical pivot instead.
            zoomer.performZoom(newX, pageHeight > screenHeight ? (float) y : newY, currPageScale, defaultZoomScale, 400L);

        } else {
            // Otherwise perform the zoom as usual
            float endScale = currPageScale;
            endScale *= 2.5f;

            // Pivot bounds for the tap point, clamped so the zoom does not start from too near the
            // page edge. With currPageX 90 and endScale 2.5, minX is 90 * 2.5 / 1.5 = 150 and maxX
            // is screenWidth - 150.
            final int minX = (int) (currPageX * (endScale / (endScale - 1.0f)));
            final int maxX = screenWidth - minX;
            // If the bounds cross, no tap position satisfies both sides, so the screen center is
            // used.
            final int newX = minX >= maxX ? screenWidth / 2 : MathUtils.clamp(x, minX, maxX);

            final int minY = (int) (currPageY * (endScale / (endScale - 1.0f)));
            final int maxY = screenHeight - minY;
            final int newY = minY >= maxY ? screenHeight / 2 : MathUtils.clamp(y, minY, maxY);

            zoomer.performZoom(newX, newY, currPageScale, endScale, 400L);
        }

        return true;
    }

    /**
     * Called each frame when the user is scrolling through the document/page.
     */
    @Override
    public boolean computeScroll() {

        // The document scroller has priority. While it runs, the position is clamped to the scroll
        // range and page changes are reported. Page offsets are not touched this frame.
        if (documentScroller.computeScrollOffset()) {
            final int x = MathUtils.clamp(documentScroller.getCurrX(), 0, getMaxScrollX());
            final int y = MathUtils.clamp(documentScroller.getCurrY(), 0, getMaxScrollY());
            dv.scrollTo(x, y);
            dv.notifyIfPageChanged(getPageIndex(x, y));
            return true;
        }

        final int destinationPage = getPageIndex(dv.getScrollX(), dv.getScrollY());

        // Once the scroll rests on a page other than the current one, that page becomes current at
        // default scale. Page-scroller work waits for a later frame.
        viewportSettled = isViewportSettled(destinationPage, false);
        if (viewportSettled && currPageIndex != destinationPage) {
            setNewCurrentPage(destinationPage);
            dv.notifyIfZoomed();
            ViewCompat.postInvalidateOnAnimation(dv);
            return false;
        }

        dv.notifyIfZoomed();

        // If the page scroller is still running and the viewport is settled, update the current page offset.
        if (pageScroller.computeScrollOffset() && viewportSettled) {
            readCurrPageXYFromScroller();
            final PageLayout currPageView = dv.getChildWithPageIndex(currPageIndex);
            if (currPageView != null) layoutChild(currPageView);
            return true;
        }
        return false;
    }

    /**
     * Settles the page to nearest possible position making sure it's displayed properly.
     * <p>
     * Basically it resets scale to defaultZoomScale value if it's smaller than such value
     * and centers the page or uses overScroller to scroll back into inside bounds.
     */
    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void snapToPage(boolean settleViewport) {
        // computeScroll is called for its side effects and to learn whether a document or page
        // animation is still running.
        final boolean isScrolling = computeScroll();
        final boolean pageNeedsToBeSettled = !isPageSettled(false);
        // End some animations and settle the page if it's not already being zoomed.
        if ((!isScrolling || pageNeedsToBeSettled) && !isZooming) {
            // If we are currently touching, we don't want to do this.
            if (isTouching) {
                return;
            }
            int destinationPage = getPageIndex(dv.getScrollX(), dv.getScrollY());
            viewportSettled = isViewportSettled(destinationPage, true, settleViewport);
            isPageSettled(!isZooming, settleViewport);
        }
    }

    /**
     * Called when a scaling action begins. Remembers the pdf point under the focus.
     *
     * @param scaleFactor not used
     * @param focusX      x coordinate of the scale focus
     * @param focusY      y coordinate of the scale focus
     * @return true if zooming can start, i.e. the viewport is settled
     */
    @Override
    public boolean onScaleBegin(
            final float scaleFactor, final float focusX, final float focusY) {
        wasZooming = true;

        // Zooming is only accepted while the document scroll sits exactly on the current page.
        // Returning false rejects the gesture.
        isZooming = isViewportSettled(currPageIndex, false);
        // Remembered in pdf space so each onScale can measure drift against a fixed point,
        // independent of the changing scale.
        focusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);
        return isZooming;
    }

    @Override
    public boolean onScale(final float scaleFactor, final float focusX, final float focusY) {

        final float targetScale = MathUtils.clamp(scaleFactor * currPageScale, minZoomScale, maxZoomScale);
        if (targetScale == currPageScale) return true; // Avoid getting stuck at min/max zoom levels.
        currPageScale = targetScale;

        // Calculate how far we need to translate the page due to zooming.
        final PointF newFocusedPdfPoint = tempPoint;
        newFocusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(newFocusedPdfPoint, tempMatrix);

        // After the scale changes, the same screen focus maps to a different pdf point. The
        // difference, converted back to view units, is how far the page must move so the point
        // grabbed at onScaleBegin stays under the fingers.
        final int childCorrectionX = (int) TransformationUtils.transformSize(newFocusedPdfPoint.x - focusedPdfPoint.x, tempMatrix);
        // The pdf y axis runs opposite to the view's, hence the negation.
        final int childCorrectionY = (int) (-TransformationUtils.transformSize(newFocusedPdfPoint.y - focusedPdfPoint.y, tempMatrix));

        final PageLayout currPageView = dv.getChildWithPageIndex(currPageIndex);
        if (currPageView != null) {
            measureChild(currPageView, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(currPageView);
            ViewCompat.postInvalidateOnAnimation(dv);
        }

        // A zero-duration scroll applies the correction on the next computeScroll through
        // readCurrPageXYFromScroller. That correction is left unclamped while isZooming is set.
        pageScroller.startScroll(currPageX, currPageY, childCorrectionX, childCorrectionY, 0);
        return true;
    }

    @Override
    public void onScaleEnd(final float scaleFactor) {
        isZooming = false;
        postSnapToPage();
    }

    /**
     * Zooms by a given factor around specific pdf point located on specific page.
     *
     * @param pdfX       X coordinate of the Pdf point
     * @param pdfY       Y coordinate of the Pdf point
     * @param newPage    new page index
     * @param zoomFactor zoom factor relative to the current zoom scale
     * @param duration   zoom duration in milliseconds
     */
    @Override
    public void zoomBy(int pdfX, int pdfY, @IntRange(from = 0) int newPage, final float zoomFactor, long duration) {
        // zoomFactor is relative. At scale 2 a factor of 1.5 targets scale 3.
        zoomTo(pdfX, pdfY, newPage, currPageScale * zoomFactor, duration);
    }

    @Override
    protected void zoomTo(int pdfXPosition, int pdfYPosition, @IntRange(from = 0) int newPage, float targetScale, long duration, long switchPageDelay) {
        long delay = 0;
        if (currPageIndex != newPage) {
            setPage(newPage, false);
            delay = switchPageDelay;
        }
        // The page switch happens first with no animation. The delay lets it complete before the
        // pdf point is converted using the new page's transformation. Even a delay of 0 runs the
        // body later, on the view's message queue.
        dv.postDelayed(() -> {
            PointF screenPoint = new PointF(pdfXPosition, pdfYPosition);
            TransformationUtils.convertPdfPointToViewPoint(screenPoint, getPdfToPageLayoutTransformation(newPage, null));

            // The rectangle around the focused point is calculated based on the zoom scale.
            float scale = targetScale / currPageScale;
            int rectWidth = (int) (screenWidth / scale);
            int rectHeight = (int) (screenHeight / scale);

            // Finally this rectangle is "zoomed in" according to the target scale.
            RectF rectAroundThePoint = new RectF(
                    screenPoint.x - rectWidth / 2,
                    screenPoint.y - rectHeight / 2,
                    screenPoint.x + rectWidth / 2,
                    screenPoint.y + rectHeight / 2);

            zoomToPageRect(rectAroundThePoint, newPage, duration);
        }, delay);
    }

    /**
     * Zooms to the given pdf rectangle.
     *
     * @param boundary   Defines the boundaries of the pdf rectangle to zoom in to
     * @param newPage    new page index
     * @param duration   zoom duration in milliseconds
     */
    @Override
    public void zoomTo(@NonNull RectF boundary, @IntRange(from = 0) int newPage, long duration) {
        int delay = 0;
        if (currPageIndex != newPage) {
            setPage(newPage, false);
            // A fixed 500 ms wait after switching pages, for the same reason as switchPageDelay
            // above.
            delay = 500;
        }
        dv.postDelayed(() -> {
            RectF screenRectToZoomTo = new RectF();
            TransformationUtils.convertPdfRectToViewRect(boundary, screenRectToZoomTo, getPdfToPageLayoutTransformation(newPage, null));
            zoomToPageRect(screenRectToZoomTo, newPage, duration);
        }, delay);
    }

    /**
     * Scrolls the current page using the page scroller.
     *
     * @param x        points to scroll
     * @param y        points to scroll
     * @param duration milliseconds to perform scroll in
     */
    @Override
    public void scrollBy(int x, int y, int duration) {
        // scroll by position is the center of the view, the destination needs to be the top left corner
        pageScroller.startScroll(currPageX, currPageY, -x + (screenWidth / 2), -y + (screenHeight / 2), duration);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    /**
     * Scale according to provided RectF with specific animation duration.
     *
     * @param rect     Rectangle to zoom to in screen coordinates
     * @param duration The animation duration.
     */
    @Override
    protected void zoomToPageRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        zoomToPageRectImpl(rect, currPageIndex, duration, true);
    }

    @Override
    protected void zoomToScreenRect(@NonNull RectF rect, long duration) {
        // Screen rects are zoomed to without clamping to the page.
        zoomToPageRectImpl(rect, currPageIndex, duration, false);
    }

    /**
     * Smart scale according to provided RectF with specific animation duration based on
     * the text block double tap is performed on.
     *
     * @param rect     Rectangle to smart zoom to in page coordinates
     * @param duration The animation duration.
     */
    @Override
    protected void smartZoom(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        final int newX = Zoomer.calculateZoomOutPivot((int) rect.left + currPageX, (int) rect.right + currPageX, 0, screenWidth);
        final int newY = Zoomer.calculateZoomOutPivot((int) rect.top + currPageY, (int) rect.bottom + currPageY, 0, screenHeight);

        // The target scale makes the text block span the screen width. A 300-unit-wide block on a
        // 1080 px screen at scale 1 gives 3.6.
        final float scale = currPageScale * screenWidth / rect.width();

        zoomer.performZoom(newX, newY, currPageScale, scale, duration);
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void scrollTo(
            @NonNull RectF targetRect,
            @IntRange(from = 0) int targetPageIndex,
            long zoomDuration,
            boolean ignoreIfVisible) {
        RectF destRect = new RectF(targetRect);

        TransformationUtils.convertPdfRectToViewRect(destRect, getPdfToPageLayoutTransformation(targetPageIndex, null));
        RectF screenRect = getVisiblePageRect();
        int currentPageIndex = Math.max(0, getCurrentPageIndex());
        // Returns early only when the target is on the current page and already fully visible.
        if (!ignoreIfVisible && targetPageIndex == currentPageIndex && getVisiblePageRect().contains(destRect)) {
            return;
        }

        final float additionalZoomFactorWidth = screenRect.width() / destRect.width();
        final float additionalZoomFactorHeight = screenRect.height() / destRect.height();
        final float currZoomScale = getZoomScale(targetPageIndex);
        // Never zooms in beyond the current scale, only out as far as needed to fit the target. At
        // scale 3 with a 1000 px visible width, a 500 px target keeps 3, while a 2000 px target
        // gives 1.5. The result is then clamped to no less than the larger of min and default
        // scale.
        float newZoomFactor = Math.min(currZoomScale, Math.min(currZoomScale * additionalZoomFactorWidth, currZoomScale * additionalZoomFactorHeight));
        newZoomFactor = MathUtils.clamp(newZoomFactor, Math.max(getMinZoomScale(), getDefaultZoomScale()), getMaxZoomScale());

        zoomTo((int) targetRect.centerX(), (int) targetRect.centerY(), targetPageIndex, newZoomFactor, zoomDuration, 100L);
    }

    @Override
    @NonNull
    public RectF snapRectToPage(@NonNull RectF pageRectBeforeSnap) {
        RectF pageRect = new RectF(pageRectBeforeSnap);

        float deltaY = 0;
        final int pageHeight = getPageHeight(getCurrentPageIndex());
        float deltaX = 0;
        final int pageWidth = getPageWidth(getCurrentPageIndex());
        // A page shorter than the rect is centered in it. With a rect height of 1000 and a page of
        // 800, top moves to -100. Otherwise the rect is shifted up just enough not to extend past
        // the page's bottom, but never so far that top goes below 0.
        if (pageHeight < pageRectBeforeSnap.height()) {
            deltaY = -(pageRect.top + (int) (pageRectBeforeSnap.height() - pageHeight) / 2);
        } else {
            deltaY = -Math.min(pageRect.top, Math.max(pageRectBeforeSnap.bottom - pageHeight, 0));
        }

        if (pageWidth < pageRectBeforeSnap.width()) {
            deltaX = -(pageRect.left + (int) (pageRectBeforeSnap.width() - pageWidth) / 2);
        } else {
            deltaX = -Math.min(pageRect.left, Math.max(pageRectBeforeSnap.right - pageWidth, 0));
        }
        pageRect.top += deltaY;
        pageRect.bottom += deltaY;
        pageRect.left += deltaX;
        pageRect.right += deltaX;

        return pageRect;
    }

    /**
     * Common functionality for zooming using a particular rectangle.
     *
     * @param rect          Rectangle in the screen coordinates
     * @param pageIndex     Index of the page which needs to be zoomed
     * @param duration      The duration of the zooming animation
     * @param clampToBounds If the rect should be clamped to the page bounds
     */
    private void zoomToPageRectImpl(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean clampToBounds) {
        final RectF currentVisibleRect = new RectF(0, 0, screenWidth, screenHeight);

        // Offset rectangle so it can be scaled properly.
        rect.left += currPageX;
        rect.right += currPageX;
        rect.top += currPageY;
        rect.bottom += currPageY;

        if (clampToBounds) {
            clampScreenRectToPage(rect, pageIndex);
        }

        zoomer.performZoom(currentVisibleRect, rect, currPageScale, duration);
    }

    /**
     * Clamps drawing rectangle to be inside page bounds.
     *
     * @param rect      The drawing rectangle to be clamped.
     * @param pageIndex The index of the page in the document.
     */
    private void clampScreenRectToPage(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        final int pageX = Math.min(currPageX, 0);
        final int pageY = Math.min(currPageY, 0);

        // The clamp area is at least the screen size, so a small page does not force the rect
        // inside the page itself.
        final int pageRight = Math.max(getPageWidth(pageIndex), screenWidth);
        final int pageBottom = Math.max(getPageHeight(pageIndex), screenHeight);

        DrawingUtils.clampScreenRectToRect(rect, new RectF(pageX, pageY, pageRight, pageBottom));
    }

    /**
     * Detects if the viewport is currently on the correct page.
     *
     * @param pageIndex The index of the page to be viewed.
     * @return True if the viewport is currently at the correct position. False otherwise.
     */
    private boolean isViewportSettled(@IntRange(from = 0) int pageIndex, boolean shouldSettle) {
        return isViewportSettled(pageIndex, shouldSettle, true);
    }

    private boolean isViewportSettled(@IntRange(from = 0) int pageIndex, boolean shouldSettle, boolean animated) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        // Settled means the scroll position equals the viewport origin exactly. A one-pixel
        // difference already counts as unsettled.
        final int dx = getViewportX(adapterIndex) - dv.getScrollX();
        final int dy = getViewportY(adapterIndex) - dv.getScrollY();
        if (dx != 0 || dy != 0) {
            if (shouldSettle) {
                documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, animated ? 400 : 0);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
            return false;
        }
        return true;
    }

    /**
     * Detects if the page is currently settled or not. If not and shouldSettle is set, it will start settling it.
     *
     * @return True if the page is settled, false otherwise.
     */
    boolean isPageSettled(final boolean shouldSettle) {
        return isPageSettled(shouldSettle, true);
    }

    private boolean isPageSettled(boolean shouldSettle, boolean animated) {

        // The 0.01 tolerance absorbs float error. A scale below the default is always zoomed back
        // rather than left as-is.
        if (currPageScale + 0.01f < defaultZoomScale) {
            if (shouldSettle) {
                final RectF pageRect = document.getPageSize(currPageIndex).toRect();
                final RectF rectToZoomTo;
                if (!fitToScreen) {
                    final RectF visiblePdfRect = getVisiblePdfRect();

                    final float verticalScrollAnchor = (visiblePdfRect.bottom + visiblePdfRect.top) / 2.0f;
                    // Without fitToScreen the target spans the full page width but only a 2-unit
                    // band around the visible vertical center, so the page fits its width and
                    // keeps the current vertical position. The band's top is above its bottom, as
                    // in pdf coordinates.
                    rectToZoomTo = new RectF(pageRect.left, verticalScrollAnchor + 1.0f, pageRect.right, verticalScrollAnchor - 1.0f);
                } else {
                    rectToZoomTo = pageRect;
                }

                zoomTo(rectToZoomTo, currPageIndex, animated ? 400L : 0L);
            }
            return false;
        }

        final int currPageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
        final int currPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);

        int currX = currPageX;
        int currY = currPageY;

        int newX = currX, newY = currY;

        // If the page is smaller than screen, then scroll it into the screen
        if (currPageWidth <= screenWidth) {
            newX = (screenWidth - currPageWidth) / 2;
        }
        if (currPageHeight <= screenHeight) {
            newY = (screenHeight - currPageHeight) / 2;
        }

        // From here on newX and newY hold the deltas still to scroll, not positions.
        newX = newX - currX;
        newY = newY - currY;

        // Sometimes the calculation can result into 1 pixel remaining, so we simply forget it then.
        if (Math.abs(newX) <= 1 && Math.abs(newY) <= 1) {
            return true;
        }

        if (shouldSettle) {
            pageScroller.startScroll(currX, currY, newX, newY, animated ? 400 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        return false;
    }

    /**
     * Reusable method to retrieve the min X coordinate that ensures the page stays inside the screen bounds.
     *
     * @return The min X coordinate for the page to be displayed.
     */
    int getMinPageOffsetX() {
        final int currentPageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
        // Allowed offset range: a page wider than the screen may move between screenWidth - width
        // and 0. A narrower page may move between 0 and screenWidth - width. On a 1080 px screen,
        // a 1500 px page gives [-420, 0] and an 800 px page gives [0, 280].
        return Math.min(screenWidth - currentPageWidth, 0);
    }

    /**
     * Reusable method to retrieve the max X coordinate that ensures the page stays inside the screen bounds.
     *
     * @return The max X coordinate for the page to be displayed.
     */
    int getMaxPageOffsetX() {
        final int currentPageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
        return Math.max(screenWidth - currentPageWidth, 0);
    }

    /**
     * Reusable method to retrieve the min Y coordinate that ensures the page stays inside the screen bounds.
     *
     * @return The min Y coordinate for the page to be displayed.
     */
    int getMinPageOffsetY() {
        final int currentPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
        return Math.min(screenHeight - currentPageHeight, 0);
    }

    /**
     * Reusable method to retrieve the max Y coordinate that ensures the page stays inside the screen bounds.
     *
     * @return The max Y coordinate for the page to be displayed.
     */
    int getMaxPageOffsetY() {
        final int currentPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
        return Math.max(screenHeight - currentPageHeight, 0);
    }

    /**
     * Makes the given page the current one, resetting its scale and offset.
     */
    void setNewCurrentPage(@IntRange(from = -1) int newPage) {
        // An index of -1 is accepted and treated as page 0.
        final int checkedPage = Math.max(0, newPage);
        final int checkedAdapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(checkedPage);

        currPageScale = defaultZoomScale;
        currPageX = getPageX(checkedPage) - getViewportX(checkedAdapterIndex);
        currPageY = getPageY(checkedPage) - getViewportY(checkedAdapterIndex);

        // getPageX and getPageY read currPageIndex, so while it still holds the old index they
        // return the new page's default-scale centered position. Subtracting the viewport origin
        // leaves its offset at the default scale. If the page was already current, its zoomed
        // offset is kept even though the scale is reset.
        currPageIndex = checkedPage; // This needs to be set after getPageX/Y.
        // The page that was current before now falls back to defaultZoomScale, so it is measured
        // and laid out again at its default size.
        final PageLayout previousCurrPageView = dv.getChildWithPageIndex(previousCurrPageIndex);
        if (previousCurrPageView != null) {
            measureChild(previousCurrPageView, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(previousCurrPageView);
        }
        previousCurrPageIndex = currPageIndex;
    }

    /**
     * Reads the current page offset from the page scroller. Unless zooming, the offset is clamped
     * so the page stays inside the screen bounds.
     */
    private void readCurrPageXYFromScroller() {
        if (isZooming) {
            // While zooming the offset is taken as-is so the focused point does not jump.
            // Otherwise it is clamped into the ranges from getMin/MaxPageOffsetX/Y.
            currPageX = pageScroller.getCurrX();
            currPageY = pageScroller.getCurrY();
        } else {
            currPageX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currPageY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        }
    }
}
