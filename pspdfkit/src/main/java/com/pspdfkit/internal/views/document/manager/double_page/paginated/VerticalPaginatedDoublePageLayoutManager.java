package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;

/**
 * Paginated vertical layout: each pair occupies one screen height plus page spacing, and both
 * views of a pair share one Y offset.
 */
public class VerticalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /**
     * Viewports Y offsets of each one of the views relative to the {@link android.view.ViewGroup}.
     * Calculated and set in {@link VerticalPaginatedDoublePageLayoutManager#VerticalPaginatedDoublePageLayoutManager} constructor.
     */
    private final int[] viewportsY;

    // UI related fields (that change during different UI interactions, such as scrolling or zooming).
    private boolean canScrollDocumentUp = false;
    private boolean canScrollDocumentDown = false;

    public VerticalPaginatedDoublePageLayoutManager(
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
        final int numberOfViews = document.getPageCount();

        // Calculate the viewport offsets. Must be done before setNewCurrentPage().
        viewportsY = new int[numberOfViews];

        if (numberOfViews > 0) {
            // First page.
            viewportsY[0] = 0;

            if (numberOfViews > 1) {
                // All other pages
                int leftIndex = 1;

                // When the first page is already part of a pair, the second view shares its offset.
                if (doublePageModeOnFirstPage) {
                    viewportsY[1] = 0;
                    leftIndex = 2;
                }

                for (int i = leftIndex; i < numberOfViews; ++i) {
                    // Take the offset of the view two positions back and add the screen height and page spacing to it.
                    viewportsY[i] = viewportsY[Math.max(i - 2, 0)] + screenHeight + pageSpacing;
                }
            }

            // Set the state to the current page index.
            setNewCurrentPage(currentPageIndex);
        }
    }

    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        // This value is the height of the pair containing pageIndex, not a single right page.
        final int rightPageHeight = getDoublePageHeightUnscaled(pageIndex);
        final int leftPageIndex = getLeftPageIndex(currentPageIndex);
        // Pages before the current pair are shifted up by how much their pair overflows the screen
        // height, so the overflow does not overlap the current pair.
        if (pageIndex < leftPageIndex && leftPageIndex != -1 && rightPageHeight > screenHeight) {
            final int heightDiff = rightPageHeight - screenHeight;
            return super.getPageY(pageIndex) - heightDiff;
        } else {
            return super.getPageY(pageIndex);
        }
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);

        // At or past the top edge of the zoomed page, a downward drag moves the document instead
        // of the page.
        canScrollDocumentUp = currentDoublePageViewportOffsetY >= 0;
        final int pageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);
        canScrollDocumentDown = (pageHeight + currentDoublePageViewportOffsetY) <= screenHeight;
        return true;
    }

    @Override
    public int getViewportX(@IntRange(from = 0) final int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) final int pageIndex) {
        return viewportsY[pageIndex];
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        // The last view's offset is the furthest the document can scroll.
        return getViewportY(document.getPageCount() - 1);
    }

    @Override
    public int getPageIndex(int scrollX, int scrollY) {
        // Both views of a pair resolve to the left page index.
        final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(scrollX, scrollY));
        return getLeftPageIndex(pageIndex);
    }

    @Override
    public int getAdapterIndex(int scrollX, int scrollY) {
        final int viewportHeightHalf = screenHeight / 2;
        final int viewportMiddleY = scrollY + viewportHeightHalf;

        int result = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);

        final int numberOfViews = viewportsY.length;
        for (int i = 0; i < numberOfViews; ++i) {
            if (i == numberOfViews - 1) {
                // Last view.
                result = i;
            } else if (viewportsY[i] <= viewportMiddleY && viewportMiddleY < viewportsY[i + 1]) {
                // Between viewports[i] and viewports[i + 1].
                result = i;
                break;
            }
        }
        return getLeftAdapterIndex(result);
    }

    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        final boolean scrollingDocument = (canScrollDocumentUp && distanceY < 0)
                || (canScrollDocumentDown && distanceY > 0);

        // The page scrolls within itself unless it has reached its top or bottom edge in the drag
        // direction, or a fling of the page is still running.
        if ((!scrollingDocument && viewportSettled) || !isPageSettled(false)) {
            // Move the page view in the page scroller.
            final int pageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                    - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final int pageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);

            final int x;
            final int y;

            // If the page is smaller than the screen, ignore x/y scroll respectively.
            if (pageWidth < screenWidth) {
                x = 0;
            } else {
                x = distanceX;
            }

            if (pageHeight < screenHeight) {
                y = 0;
            } else {
                y = distanceY;
            }

            pageScroller.startScroll(currentDoublePageViewportOffsetX, currentDoublePageViewportOffsetY, -x, -y, 0);
        } else {
            // Scroll the document.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        // Scaling messes up flinging, zoom scaling steals two pointers and then two pointers are way too many for fling.
        if (wasZooming) {
            return false;
        }

        final boolean scrollingDocument = (canScrollDocumentUp && velocityY < 0)
                || (canScrollDocumentDown && velocityY > 0);

        if ((scrollingDocument || !viewportSettled) && isPageSettled(false) && Math.abs(velocityY) >= 2000) {
            // The page is settled and the fling is fast enough - perform the paginated fling.
            // Only take complete steps of 2 pages between scroll events.
            final int pageCount = document.getPageCount();

            // The destination below moves by two, one pair, from this index.
            final int pageIndex = getPageIndex(onDownX, onDownY);
            final int viewportY = getViewportY(pageIndex);

            final int documentOffsetY = documentScroller.getCurrY() - viewportY;

            final int adaptedVelocityY = adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density, documentOffsetY, velocityY);

            final int pageIndexSignum = 2 * (int) Math.signum(adaptedVelocityY);
            // Clamped so that a fling at either end stays on the first or last view.
            final int pageIndexDestination = MathUtils.clamp(pageIndex + pageIndexSignum, 0, pageCount - 1);

            final int viewportDestinationOffset = getViewportY(pageIndexDestination);
            final int distanceY = viewportDestinationOffset - dv.getScrollY();
            // Runs for 400 ms and moves only along Y.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), 0, distanceY, 400);
        } else {
            pageScroller.forceFinished(true);

            final int pageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                    - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final int pageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);

            final int flingVelocityX;
            final int flingVelocityY;

            // If the page is smaller than the screen, ignore x/y velocity respectively.
            if (pageWidth < screenWidth) {
                flingVelocityX = 0;
            } else {
                flingVelocityX = velocityX;
            }

            if (pageHeight < screenHeight) {
                flingVelocityY = 0;
            } else {
                flingVelocityY = velocityY;
            }

            pageScroller.fling(
                    currentDoublePageViewportOffsetX, currentDoublePageViewportOffsetY, -flingVelocityX, -flingVelocityY);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // When zoomed, the range also covers the offsets the page itself can be scrolled by.
        final int pageOffsetRange = currentDoublePageZoomScale != defaultZoomScale ? (getMaxPageOffsetX() - getMinPageOffsetX())
                : 0;
        return screenWidth + pageOffsetRange;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return screenHeight + getMaxScrollY();
    }


    @Override
    public int getHorizontalScrollbarOffset() {
        return currentDoublePageZoomScale != defaultZoomScale ? -currentDoublePageViewportOffsetX : 0;
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return Math.max(dv.getScrollY(), 0);
    }
}
