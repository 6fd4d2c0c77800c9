package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;

/**
 * Lays out one page per screen stacked vertically. Each page slot is a full screen tall plus
 * pageSpacing, so the document scrolls between slots while the current page scrolls and zooms
 * inside its own slot.
 */
public final class VerticalPaginatedLayoutManager extends PaginatedLayoutManager {

    // Each page is offset vertically by (index * (screenHeight + pageSpacing))
    private final int[] viewportsY;

    /** Flags to keep track of whether the document should be scrolled instead of the page when over-scrolling. */
    private boolean canScrollDocumentUp;
    private boolean canScrollDocumentDown = false;

    public VerticalPaginatedLayoutManager(@NonNull DocumentView dv,
            int screenWidth,
            int screenHeight,
            float defaultZoomScale,
            float minZoomScale,
            float maxZoomScale,
            int pageSpacing,
            boolean fitToScreen,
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
                pageIndexConverter);
        // Pre-calculate viewports for all documentPages.
        int pageCount = document.getPageCount();
        viewportsY = new int[pageCount];
        // Assumes the document has at least one page; an empty document fails here.
        viewportsY[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            // With screenHeight 1000 and pageSpacing 20, slots start at 0, 1020, 2040 and so on,
            // independent of each page's own size.
            viewportsY[i] = viewportsY[i - 1] + screenHeight + pageSpacing;
        }
        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        final int pageHeight = (int) (pageSizes.get(pageIndex).height * defaultZoomScale);
        final int offsetY;
        // when asked about y of previous page, make sure that top of the page is visible
        if (pageIndex < currPageIndex && currPageIndex != -1) {
            // Pages before the current one are placed so their bottom edge is visible. A short
            // page is centered, and a tall page is shifted up by the overflow, for example screen
            // 1000 and page 1400 give an offset of -400.
            offsetY = (screenHeight > pageHeight ? (screenHeight - pageHeight) / 2 : screenHeight - pageHeight);
        } else {
            // when asked about the current page, provide its currently stored position
            if (pageIndex == currPageIndex) {
                offsetY = currPageY;
            } else { // all other pages are centered vertically
                // Later pages that are taller than the screen start at the slot top, because the
                // offset is clamped to 0, so their top edge shows first.
                offsetY = Math.max((screenHeight - pageHeight) / 2, 0);
            }
        }
        return getViewportY(pageIndex) + offsetY;
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int pageIndex) {
        return viewportsY[pageIndex];
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        return getViewportY(document.getPageCount() - 1);
    }

    @Override
    public int getPageIndex(int scrollX, int scrollY) {

        // The middle of the screen is used to detect the currently visible page.
        final int screenMiddle = scrollY + screenHeight / 2;

        // By default return the currently active page.
        int pageIndex = currPageIndex;
        // In case of a mismatch, set a precise page index.
        final int n = viewportsY.length;
        for (int i = 0; i < n; i++) {
            // The last page takes every position past the previous slot boundary, so scrolling
            // beyond the end still reports the final index.
            if (i == n - 1) { // last
                pageIndex = i;
            } else {
                // The page is picked by which slot contains the vertical middle of the screen, not
                // by which slot has the most visible area.
                if (viewportsY[i] <= screenMiddle && screenMiddle < viewportsY[i + 1]) {
                    pageIndex = i;
                    break;
                }
            }
        }
        return pageIndex;
    }

    @Override
    public int getAdapterIndex(int scrollX, int scrollY) {
        return getPageIndex(scrollX, scrollY);
    }

    @Override
    public boolean onScroll(int dx, int dy) {
        // Over-scroll only goes to the document when onDown saw the page already at that edge and
        // the drag continues in that direction.
        final boolean shouldScrollDocument = (canScrollDocumentUp && dy < 0) || (canScrollDocumentDown && dy > 0);
        // If we aren't over-scrolling the page and the viewport is settled, or if the current page isn't settled,
        // we scroll the page. Otherwise we scroll the document.
        if ((!shouldScrollDocument && viewportSettled) || !isPageSettled(false)) {
            final int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            // A page that fits the screen on an axis cannot scroll on that axis, so the delta is
            // dropped there.
            if (pageHeight < screenHeight) {
                dy = 0;
            }
            if (pageWidth < screenWidth) {
                dx = 0;
            }
            // The page position moves opposite to the finger delta. A zero duration applies the
            // move immediately.
            pageScroller.startScroll(currPageX, currPageY, -dx, -dy, 0);
        } else {
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, 0);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(int vx, int vy) {
        if (wasZooming) {
            return false;
        }

        // Check if we're scrolling the current page attempting to over-scroll past its end.
        final boolean shouldFlingDocument = (canScrollDocumentUp && vy < 0) || (canScrollDocumentDown && vy > 0);
        // If we aren't over-scrolling the page and the viewport is settled, or if the current page isn't settled,
        // or the velocity is too small - we fling the page. Otherwise we fling the document.
        if ((!shouldFlingDocument && viewportSettled) || !isPageSettled(false)
                || Math.abs(vy) < 2000) {
            // Stop on-going fling event.
            pageScroller.forceFinished(true);

            final int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            if (pageHeight < screenHeight) {
                vy = 0;
            }
            if (pageWidth < screenWidth) {
                vx = 0;
            }

            pageScroller.fling(currPageX, currPageY, -vx, -vy);
        } else {
            // Fling the document to the next page.
            final int totalPages = document.getPageCount();
            // The start page is taken from where the fling gesture began, not from the current
            // scroll. This keeps a fling from skipping two pages.
            final int startPageIndex = getAdapterIndex(flingStartX, flingStartY);

            // The documentScroller will always end at the target viewport for the destinationPage.
            final int currentY = getViewportY(startPageIndex);
            final int distanceScrolled = documentScroller.getCurrY() - currentY;

            // Adjust the fling velocity to adapt for the fact that this is a paginated fling:
            vy = adaptFlingVelocityForPaginatedScrolling(getDocumentView().getResources().getDisplayMetrics().density, distanceScrolled, vy);

            // The fling moves at most one page, in the direction of the adapted velocity, and is
            // clamped to the first and last page.
            final int destinationPageIndex = MathUtils.clamp(startPageIndex + (int) Math.signum(vy), 0, totalPages - 1);

            final int dy = getViewportY(destinationPageIndex) - dv.getScrollY();
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), 0, dy, 400);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // The horizontal range grows by the pan extent only when zoomed away from the default
        // scale.
        return screenWidth
                + ((currPageScale != defaultZoomScale) ? (getMaxPageOffsetX() - getMinPageOffsetX()) : 0);
    }

    @Override
    public int getVerticalScrollbarRange() {
        return screenHeight + getMaxScrollY();
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // When zoomed in, offset the scrollbar as the contents scrolls left and right.
        return (currPageScale != defaultZoomScale) ? -currPageX : 0;
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // Clamped so over-scroll above the first page never gives a negative offset.
        return Math.max(dv.getScrollY(), 0);
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);
        // This edge state is captured once per touch-down and drives the choice between page and
        // document scrolling in onScroll and onFling. canScrollDocumentUp is true when the page
        // top is at or below the screen top.
        canScrollDocumentUp = currPageY >= 0;
        final int scaledPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
        // canScrollDocumentDown is true when the page bottom is at or above the screen bottom.
        canScrollDocumentDown = (scaledPageHeight + currPageY <= screenHeight);
        return true;
    }
}
