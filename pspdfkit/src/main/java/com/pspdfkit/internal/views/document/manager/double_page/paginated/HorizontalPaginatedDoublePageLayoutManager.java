package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;

/**
 * Paginated horizontal layout: each pair occupies one screen width plus page spacing, and both
 * views of a pair share one X offset.
 */
public class HorizontalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /**
     * Viewports X offsets of each one of the views relative to the {@link android.view.ViewGroup}.
     * Calculated and set in {@link HorizontalPaginatedDoublePageLayoutManager#HorizontalPaginatedDoublePageLayoutManager} constructor.
     */
    private final int[] viewportsX;

    // UI related fields (that change during different UI interactions, such as scrolling or zooming).
    private boolean canScrollDocumentLeft = false;
    private boolean canScrollDocumentRight = false;

    public HorizontalPaginatedDoublePageLayoutManager(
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

        viewportsX = new int[numberOfViews];

        if (numberOfViews > 0) {
            // First page.
            viewportsX[0] = 0;

            if (numberOfViews > 1) {
                int startingAdapterIndex;

                if (doublePageModeOnFirstPage) {
                    // Fake the second page so that the offsets work for the next adapter views.
                    viewportsX[1] = 0;
                    startingAdapterIndex = 2;
                } else {
                    startingAdapterIndex = 1;
                }

                // All the other pages
                for (int adapterIndex = startingAdapterIndex; adapterIndex < numberOfViews; ++adapterIndex) {
                    // Take the offset of the view two positions back and add the screen width and page spacing to it.
                    viewportsX[adapterIndex] = viewportsX[Math.max(adapterIndex - 2, 0)] + screenWidth + pageSpacing;
                }
            }

            // Set the state to the current page index.
            setNewCurrentPage(currentPageIndex);
        }
    }

    @Override
    public int getViewportX(@IntRange(from = 0) final int adapterIndex) {
        return viewportsX[adapterIndex];
    }

    @Override
    public int getViewportY(@IntRange(from = 0) final int adapterIndex) {
        return 0;
    }

    @Override
    public int getMaxScrollX() {
        // The last view's offset is the furthest the document can scroll, whether it is paired or
        // single.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getPageIndex(final int x, final int y) {
        final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(x, y));
        return getLeftPageIndex(pageIndex);
    }

    @Override
    public int getAdapterIndex(final int x, final int y) {
        final int viewportWidthHalf = screenWidth / 2;
        final int viewportMiddleX = x + viewportWidthHalf;

        // This value is always overwritten by the loop when there is at least one view; it is kept
        // only when the document has no views.
        int result = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);

        final int numberOfViews = viewportsX.length;
        for (int i = 0; i < numberOfViews; ++i) {
            // A view whose offset equals the next one's never matches the range check, so the left
            // view of each pair is the one found.
            if (i == numberOfViews - 1) {
                // Last view.
                result = i;
            } else if (viewportsX[i] <= viewportMiddleX && viewportMiddleX < viewportsX[i + 1]) {
                // Between viewports[i] and viewports[i + 1].
                result = i;
                break;
            }
        }
        // Normalised so both views of a pair map to the same left adapter index.
        return getLeftAdapterIndex(result);
    }

    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        final boolean scrollingDocument = (canScrollDocumentLeft && distanceX < 0)
                || (canScrollDocumentRight && distanceX > 0);

        // Scrolls the zoomed page itself until it reaches an edge in the drag direction, as
        // recorded in onDown; after that the drag moves the document.
        if ((!scrollingDocument && viewportSettled) || !isPageSettled(false)) {
            // Move the page view in the page scroller.
            final int pageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                    + (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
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

        final boolean scrollingDocument = (canScrollDocumentLeft && velocityX < 0)
                || (canScrollDocumentRight && velocityX > 0);

        // A fling shorter than 2000 in velocity, or one started while the page is still moving,
        // stays inside the current page.
        if ((scrollingDocument || !viewportSettled) && isPageSettled(false) && Math.abs(velocityX) >= 2000) {
            // The page is settled and the fling is fast enough - perform the paginated fling.
            // Only take complete steps of 2 pages between scroll events.
            final int adapterCount = document.getPageCount();

            final int adapterIndexBeforeFling = getAdapterIndex(onDownX, onDownY);
            final int viewportX = getViewportX(adapterIndexBeforeFling);

            final int documentOffsetX = documentScroller.getCurrX() - viewportX;

            final int adaptedVelocityX = adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density, documentOffsetX, velocityX);

            // Moves two adapter positions, one pair, in the fling direction, clamped to the valid
            // view range.
            final int adapterIndexSignum = 2 * (int) Math.signum(adaptedVelocityX);
            final int adapterIndexDestination = MathUtils.clamp(adapterIndexBeforeFling + adapterIndexSignum, 0,
                    adapterCount - 1);

            final int viewportDestinationOffset = getViewportX(adapterIndexDestination);
            final int distanceX = viewportDestinationOffset - dv.getScrollX();
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, 0, 400);
        } else {
            pageScroller.forceFinished(true);

            final int pageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                    + (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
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
        return screenWidth + getMaxScrollX();
    }

    @Override
    public int getVerticalScrollbarRange() {
        // When zoomed, the range also covers the offsets the page itself can be scrolled by.
        final int pageOffsetRange = currentDoublePageZoomScale != defaultZoomScale ? (getMaxPageOffsetY() - getMinPageOffsetY()) : 0;
        return screenHeight + pageOffsetRange;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        return Math.max(dv.getScrollX(), 0);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return currentDoublePageZoomScale != defaultZoomScale ? -currentDoublePageViewportOffsetY : 0;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);

        // A non-negative X offset means the page's left edge is at or past the screen edge, so a
        // further drag in that direction moves the document.
        canScrollDocumentLeft = currentDoublePageViewportOffsetX >= 0;

        final int pageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale)
                + (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
        // The right edge has been reached when the page's right edge is inside the screen.
        canScrollDocumentRight = (pageWidth + currentDoublePageViewportOffsetX) <= screenWidth;
        return true;
    }
}
