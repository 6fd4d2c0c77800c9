package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;

public final class HorizontalPaginatedLayoutManager extends PaginatedLayoutManager {

    private final int[] viewportsX;
    private boolean canScrollDocumentLeft = false;
    private boolean canScrollDocumentRight = false;

    public HorizontalPaginatedLayoutManager(@NonNull final DocumentView dv, final int screenWidth, final int screenHeight,
                                            final float defaultZoomScale, final float minZoomScale, final float maxZoomScale,
                                            final int pageSpacing, final boolean spreadFitting,
                                            @NonNull final PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacing, spreadFitting, pageIndexConverter);

        final int pageCount = document.getPageCount();
        viewportsX = new int[pageCount];
        // Assumes at least one page; a zero page count would throw here. Example: screenWidth 1080
        // and spacing 16 give viewports at 0, 1096, 2192.
        viewportsX[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            // Each viewport starts one screen width plus page spacing after the previous one.
            viewportsX[i] = viewportsX[i - 1] + screenWidth + pageSpacing;
        }

        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getPageX(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final int currAdapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);
        final int scaledPageWidth = (int)(pageSizes.get(pageIndex).width * defaultZoomScale);

        // Figure out the x-offset for the page inside the viewport.
        final int offsetX;
        // The -1 check keeps every page on the "following" path when no current page is set, so
        // none is right-aligned.
        if (adapterIndex < currAdapterIndex && currPageIndex != -1) {
            // This page belongs to the "before current" set.
            // Center the page if it fits, otherwise right align it inside its viewport.
            if (screenWidth > scaledPageWidth) {
                offsetX = (screenWidth - scaledPageWidth) / 2;
            } else {
                // A page wider than the screen gets a negative offset, so its right edge meets its
                // viewport's right edge and the side next to the current page shows first.
                offsetX = screenWidth - scaledPageWidth;
            }
        } else {
            // The current page keeps its scrolled position, following pages are centered or left-aligned.
            if (pageIndex == currPageIndex) {
                // currPageX is the scrolled offset of the current page and may be negative when it
                // is zoomed in.
                offsetX = currPageX;
            } else {
                // Clamped at zero, so a page wider than the screen is left-aligned, showing its
                // edge next to the current page.
                offsetX = Math.max((screenWidth - scaledPageWidth) / 2, 0);
            }
        }
        // Add viewport x and offset to get the final page position.
        return getViewportX(adapterIndex) + offsetX;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);
        // Document scrolling to the left is allowed only while the page's left edge is at or
        // inside the screen's left edge.
        canScrollDocumentLeft = currPageX >= 0;
        final int scaledPageWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);
        // Scrolling to the right likewise needs the page's right edge at or inside the screen.
        // Both flags are taken once per touch and used by onScroll and onFling.
        canScrollDocumentRight = scaledPageWidth + currPageX <= screenWidth;
        return true;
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
        // The last viewport's start is the furthest scroll position, so the last page fills the
        // screen at the end.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getPageIndex(final int scrollX, final int scrollY) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(scrollX, scrollY));
    }

    @Override
    public int getAdapterIndex(final int scrollX, final int scrollY) {
        // The page whose viewport holds the screen's center wins. With 1080 wide viewports and
        // spacing 16, scrollX 600 puts the center at 1140, which is in viewport 1.
        final int screenLogicalCenter = scrollX + screenWidth / 2;
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        final int viewportsCount = viewportsX.length;
        for (int i = 0; i < viewportsCount; i++) {
            // The last viewport has no right bound, so any center past the earlier ones maps to
            // it.
            if (i == (viewportsCount - 1)) {
                // It would be beyond the document to the right.
                adapterIndex = i;
                break;
            } else if (viewportsX[i] <= screenLogicalCenter && screenLogicalCenter < viewportsX[i + 1]) {
                // Current viewport is on the screen.
                adapterIndex = i;
                break;
            }
        }
        return adapterIndex;
    }

    @Override
    public boolean onScroll(final int dx, final int dy) {
        // We can scroll the whole document if:
        // not at the beginning and moving backwards OR
        // not at the end and moving forward.
        final boolean canScrollDocument = canScrollDocumentLeft && dx < 0 || canScrollDocumentRight && dx > 0;
        // The page pans inside its viewport when the document may not move in this direction and
        // the viewport is settled, or when the page itself has not settled yet.
        if (!canScrollDocument && viewportSettled || !isPageSettled(false)) {
            final int pageVirtualHeight = (int)(pageSizes.get(currPageIndex).height * currPageScale);
            final int pageVirtualWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);

            // Only scroll one axis if the page is smaller on one of the axes.
            final int scrollHorizontalDiff = pageVirtualWidth < screenWidth ? 0 : dx;
            final int scrollVerticalDiff = pageVirtualHeight < screenHeight ? 0 : dy;

            // The deltas are negated because the page offset moves opposite to the scroll delta. A
            // zero duration makes the move immediate.
            pageScroller.startScroll(currPageX, currPageY, -scrollHorizontalDiff, -scrollVerticalDiff, 0);
        } else {
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, 0);
        }
        // Make it look smooth.
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(int vx, int vy) {
        if (wasZooming) {
            // Ignore flings right after zooming.
            return false;
        }

        // We can scroll the document if:
        // not at the beginning and moving backwards OR
        // not at the end and moving forward.
        final boolean canScrollDocument = canScrollDocumentLeft && vx < 0 || canScrollDocumentRight && vx > 0;
        // Slow flings under 2000 also stay within the page, so only a firm fling turns the page.
        if (!canScrollDocument && viewportSettled || !isPageSettled(false) || Math.abs(vx) < 2000) {
            pageScroller.forceFinished(true);

            final int pageVirtualHeight = (int)(pageSizes.get(currPageIndex).height * currPageScale);
            final int pageVirtualWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);

            // Only scroll one axis if the page is smaller on one of the axes.
            final int flingHorizontalVelocity = pageVirtualWidth < screenWidth ? 0 : vx;
            final int flingVerticalVelocity = pageVirtualHeight < screenHeight ? 0 : vy;

            // Scrolling inside the current viewport only.
            pageScroller.fling(currPageX, currPageY, -flingHorizontalVelocity, -flingVerticalVelocity);
        } else {
            // Scrolling via fling inside the document.
            final int totalPages = document.getPageCount();

            // The page is picked from where the fling started, not where it is now. This way a
            // fling moves at most one page from the start.
            final int startView = getAdapterIndex(flingStartX, flingStartY);
            final int startViewportPosition = getViewportX(startView);

            // Let the distance already scrolled influence the fling velocity.
            final int scrollDistance = documentScroller.getCurrX() - startViewportPosition;
            vx = adaptFlingVelocityForPaginatedScrolling(getDocumentView().getResources().getDisplayMetrics().density, scrollDistance, vx);

            // Move one viewport in the fling direction, minding the bounds.
            final int destView = MathUtils.clamp(startView + (int) Math.signum(vx), 0, totalPages - 1);

            final int xScrollAmount = getViewportX(destView) - dv.getScrollX();
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), xScrollAmount, 0, 400);
        }
        // Make it look smooth.
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        return screenWidth + getMaxScrollX();
    }

    @Override
    public int getVerticalScrollbarRange() {
        // The vertical range grows only when zoomed away from the default scale. At the default
        // scale there is nothing to scroll vertically.
        return screenHeight + (currPageScale != defaultZoomScale ? getMaxPageOffsetY() - getMinPageOffsetY() : 0);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // Overscroll past the start would give a negative scrollX, so it is clamped to keep the
        // scrollbar offset valid.
        return Math.max(dv.getScrollX(), 0);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return (currPageScale != defaultZoomScale ? -currPageY : 0);
    }
}
