/*
 * Picks and builds the document view's layout manager from the scroll mode, scroll direction and
 * double-page setting, and answers page-pairing questions for double-page layouts. Continuous
 * scrolling always gets a single-page manager. Paginated scrolling branches further on double-page
 * mode. The two index helpers classify a page by its index parity, the first-page-single flag and
 * the page count, without touching any view.
 */
package com.pspdfkit.internal.views.utils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.HorizontalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.VerticalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.continuous.HorizontalContinuousLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.continuous.VerticalContinuousLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.HorizontalPaginatedLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.VerticalPaginatedLayoutManager;

/** Utility methods to deal with layout managers in our document view. */
public class LayoutManagerUtils {

    /** Returns a new instance of the layout manager that matches the given configuration. */
    @NonNull
    @CheckResult
    public static LayoutManager getLayoutManager(
        @NonNull final PageScrollDirection scrollDirection,
        @NonNull final PageScrollMode scrollMode,
        @NonNull final PageFitMode pageFitMode,
        @NonNull final DocumentView documentView,
        final int viewWidth,
        final int viewHeight,
        final float defaultZoomScale,
        final float minimumZoomScale,
        final float maximumZoomScale,
        final int pageOffset,
        final boolean doublePageMode,
        final boolean adaptiveFirstPageSinglePage,
        final boolean showGapBetweenPages,
        final PageIndexConverter pageIndexConverter) {
        // Every branch below assigns this, so the returned manager is never null.
        LayoutManager layoutManager;
        // Only FIT_TO_SCREEN turns this flag on; every other PageFitMode is passed on as false.
        final boolean fitToScreen = pageFitMode == PageFitMode.FIT_TO_SCREEN;
        // In the continuous branch, doublePageMode, adaptiveFirstPageSinglePage and
        // showGapBetweenPages are not read, so continuous layouts ignore those settings.
        if (scrollMode == PageScrollMode.CONTINUOUS) {
            if (scrollDirection == PageScrollDirection.HORIZONTAL) {
                layoutManager =
                    new HorizontalContinuousLayoutManager(
                        documentView,
                        viewWidth,
                        viewHeight,
                        defaultZoomScale,
                        minimumZoomScale,
                        maximumZoomScale,
                        pageOffset,
                        fitToScreen,
                        pageIndexConverter);
            } else {
                layoutManager =
                    new VerticalContinuousLayoutManager(
                        documentView,
                        viewWidth,
                        viewHeight,
                        defaultZoomScale,
                        minimumZoomScale,
                        maximumZoomScale,
                        pageOffset,
                        fitToScreen,
                        pageIndexConverter);
            }
        } else {
            // Paginated scrolling is the only path where doublePageMode picks between a
            // double-page and a single-page manager, for each scroll direction.
            if (scrollDirection == PageScrollDirection.HORIZONTAL) {
                if (doublePageMode) {
                    // The double-page managers get two arguments the single-page ones lack: the
                    // inverse of adaptiveFirstPageSinglePage, and showGapBetweenPages.
                    layoutManager =
                        new HorizontalPaginatedDoublePageLayoutManager(
                            documentView,
                            viewWidth,
                            viewHeight,
                            defaultZoomScale,
                            minimumZoomScale,
                            maximumZoomScale,
                            pageOffset,
                            fitToScreen,
                            !adaptiveFirstPageSinglePage,
                            showGapBetweenPages,
                            pageIndexConverter);
                } else {
                    layoutManager =
                        new HorizontalPaginatedLayoutManager(
                            documentView,
                            viewWidth,
                            viewHeight,
                            defaultZoomScale,
                            minimumZoomScale,
                            maximumZoomScale,
                            pageOffset,
                            fitToScreen,
                            pageIndexConverter);
                }
            } else {
                if (doublePageMode) {
                    layoutManager =
                        new VerticalPaginatedDoublePageLayoutManager(
                            documentView,
                            viewWidth,
                            viewHeight,
                            defaultZoomScale,
                            minimumZoomScale,
                            maximumZoomScale,
                            pageOffset,
                            fitToScreen,
                            !adaptiveFirstPageSinglePage,
                            showGapBetweenPages,
                            pageIndexConverter);
                } else {
                    layoutManager =
                        new VerticalPaginatedLayoutManager(
                            documentView,
                            viewWidth,
                            viewHeight,
                            defaultZoomScale,
                            minimumZoomScale,
                            maximumZoomScale,
                            pageOffset,
                            fitToScreen,
                            pageIndexConverter);
                }
            }
        }
        return layoutManager;
    }

    /**
     * Checks whether the given page index is page index that is by itself when displayed in double
     * page mode.
     *
     * @param pageIndex Page index that is specific to the layout (i.e. not aware of double page
     *     adaptive mode).
     * @param adaptiveFirstPageSinglePage Is the first page always single page.
     * @param pageCount The number of pages in the document.
     * @return True if the page is the only page on the screen like in the case of the last page
     *     being in landscape mode or the first being treated as standalone.
     */
    public static boolean isPageSingleInDoublePageMode(
        final int pageIndex,
        final boolean adaptiveFirstPageSinglePage,
        final int pageCount) {
        // A page stands alone if it is page 0 with the adaptive flag set, the only page, or the
        // last page with the parity that leaves it unpaired. With the flag set and 4 pages, index
        // 3 gives 3 % 2 == 1 and stands alone; with 5 pages, index 4 gives 0 and is paired.
        // Without the flag and 3 pages, index 2 gives 0 and stands alone.
        return (pageIndex == 0 && adaptiveFirstPageSinglePage)
            || (pageIndex == 0 && pageCount == 1)
            || (pageIndex == pageCount - 1
                && pageIndex % 2 == (adaptiveFirstPageSinglePage ? 1 : 0));
    }

    /** Convenience method that is equivalent to {@link #isPageFirstInDoublePageMode(int, boolean, boolean)}. */
    public static boolean isPageFirstInDoublePageMode(
        final int pageIndex,
        final boolean firstPageAlwaysSingle) {
        // Delegates with rightToLeft set to false.
        return isPageFirstInDoublePageMode(pageIndex, firstPageAlwaysSingle, false);
    }

    /** Is the page the first displayed page in double page mode. */
    public static boolean isPageFirstInDoublePageMode(
        final int pageIndex,
        final boolean firstPageAlwaysSingle,
        final boolean rightToLeft) {
        // With firstPageAlwaysSingle, odd indices open a pair, since 0 stands alone; without it,
        // even indices do. Index 0 counts as first either way. For example, index 3 with the flag
        // gives 3 % 2 == 1, so it is first, and index 4 is not.
        boolean first =
            pageIndex % 2 == (firstPageAlwaysSingle ? 1 : 0)
                || pageIndex == 0;
        // Right-to-left inverts the answer for every index, including 0, so index 3 in the example
        // above becomes not first.
        if (rightToLeft) {
            first = !first;
        }
        return first;
    }
}
