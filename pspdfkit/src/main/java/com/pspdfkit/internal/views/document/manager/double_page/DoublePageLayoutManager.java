package com.pspdfkit.internal.views.document.manager.double_page;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out pages in pairs: each page gets a position (LEFT, RIGHT or CENTER_SINGLE) and a size
 * scaled to the screen width available to it; pageSizes holds one entry per document page, in page
 * index order.
 */
public abstract class DoublePageLayoutManager extends LayoutManager {

    /** Size of the gap between pages in double page mode in dp. */
    private static final int PAGE_GAP_SIZE_DP = 8;

    protected final boolean fitToScreen;
    protected final int pageGapWidthPx;

    protected final boolean doublePageModeOnFirstPage;
    protected List<Size> pageSizes;

    public enum PagePosition {
        LEFT,
        RIGHT,
        CENTER_SINGLE,
    }

    protected DoublePageLayoutManager(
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
        super(dv, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacing, pageIndexConverter);
        this.fitToScreen = fitToScreen;
        this.doublePageModeOnFirstPage = doublePageModeOnFirstPage;
        // With the gap disabled, all width arithmetic below treats the gap as zero, so a pair gets
        // the full screen width.
        this.pageGapWidthPx = showGapBetweenPages ? ViewUtils.dpToPx(dv.getContext(), PAGE_GAP_SIZE_DP) : 0;

        // Runs in the constructor, so any method it calls must rely only on fields assigned above
        // this line.
        initPageSizes();
    }

    private void initPageSizes() {
        final int numberOfPages = document.getPageCount();
        pageSizes = new ArrayList<>(numberOfPages);

        // Compute each page size scaled to the width available to it.
        for (int pageIndex = 0; pageIndex < numberOfPages; ++pageIndex) {
            final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
            final Size originalSize = document.getPageSize(pageIndex);

            final float originalWidth = originalSize.width;
            final float originalHeight = originalSize.height;

            // Single pages get the whole screen width, paired pages share it around the gap.
            final int maxPageWidth = getAdapterPagePosition(adapterIndex) == PagePosition.CENTER_SINGLE
                    ? screenWidth
                    : (screenWidth - pageGapWidthPx) / 2;
            // When fitting to screen, the page has to fit the screen height as well.
            final float scaleRatio = fitToScreen
                    ? Math.min(maxPageWidth / originalWidth, screenHeight / originalHeight)
                    : maxPageWidth / originalWidth;

            final float finalPageWidth = originalWidth * scaleRatio;
            final float finalPageHeight = originalHeight * scaleRatio;

            pageSizes.add(new Size(finalPageWidth, finalPageHeight));
        }

        // When fitting to screen, runs through the page list calculated above and if it finds a right page it compares it to the left page if it's the same height.
        // If it's not it will find which one is taller and enlarge the smaller one to fill the horizontal width for better scaling.
        if (fitToScreen) {
            final int listIterationSize = pageSizes.size();
            for (int pageIndex = 0; pageIndex < listIterationSize; ++pageIndex) {
                // A RIGHT page is never at index 0 here, because getPagePosition turns page 0 into
                // CENTER_SINGLE or LEFT, so pageIndex - 1 is in range.
                if (getPagePosition(pageIndex) != PagePosition.RIGHT) {
                    continue;
                }

                final Size leftPage = pageSizes.get(pageIndex - 1);
                final Size rightPage = pageSizes.get(pageIndex);

                // Check if both pages fill the width of the screen. If true, we don't need to do anything and the scaling fits both pages.
                final boolean fillsWidth = (leftPage.width + rightPage.width + pageGapWidthPx) >= screenWidth;
                final boolean isSameHeight = leftPage.height == rightPage.height;

                // Check if the page is already as it should be.
                if (fillsWidth || isSameHeight) {
                    continue;
                }

                // Find the taller page.
                final int tallerPage, smallerPage;
                // Left page is taller.
                if (leftPage.height > rightPage.height) {
                    tallerPage = pageIndex - 1;
                    smallerPage = pageIndex;
                } else {
                    tallerPage = pageIndex;
                    smallerPage = pageIndex - 1;
                }

                // Available horizontal space is half of the screen width without the gap, minus the taller page width.
                final int maxPageWidth = screenWidth - pageGapWidthPx;
                // This space may be negative; the result is truncated to an int, so it drops
                // fractions before it is added to the width.
                final int availableHorizontalSpace = (int) (maxPageWidth / 2 - pageSizes.get(tallerPage).width);

                // Original size of the page which we are going to modify (the smaller page).
                final Size originalPageSize = pageSizes.get(smallerPage);
                // Keeps the aspect ratio of the smaller page while its width grows, so its height
                // grows by the same factor.
                final float ratio = originalPageSize.height / originalPageSize.width;

                final float updatedWidth = originalPageSize.width + availableHorizontalSpace;
                final float updatedHeight = updatedWidth * ratio;

                pageSizes.set(smallerPage, new Size(updatedWidth, updatedHeight));
            }
        }
    }

    /**
     * Returns the page position within a double page mode for any specified adapter index.
     * Adapter index is the index in the visible views count. Right to left mode may swap right/left positions
     * of some pages in the double page mode.
     */
    @NonNull
    protected PagePosition getAdapterPagePosition(final int adapterIndex) {
        // Position depends on adapter order; with right edge binding, adapter order and page order
        // can differ, so parity is taken from adapterIndex.
        final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex);
        if (document.getPageBinding() == PageBinding.RIGHT_EDGE) {
            final PagePosition pagePosition;
            final boolean isSingle;
            final boolean isLast;

            // With right edge binding, page count parity and the first page setting decide which
            // adapter parity is LEFT and whether the first or last page stands alone.
            if (document.getPageCount() % 2 == 0) {
                // Right-to-left binding and even amount of document pages.
                if (doublePageModeOnFirstPage) {
                    pagePosition = adapterIndex % 2 == 0 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isSingle = false;
                    isLast = false;
                } else {
                    pagePosition = adapterIndex % 2 == 1 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isSingle = pageIndex == 0;
                    isLast = pageIndex == dv.getPageCount() - 1;
                }
            } else {
                // Right-to-left binding and odd amount of document pages.
                if (doublePageModeOnFirstPage) {
                    pagePosition = adapterIndex % 2 == 1 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isSingle = false;
                    isLast = pageIndex == dv.getPageCount() - 1;
                } else {
                    pagePosition = adapterIndex % 2 == 0 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isSingle = pageIndex == 0;
                    isLast = false;
                }
            }

            return isSingle || isLast ? PagePosition.CENTER_SINGLE : pagePosition;
        } else {
            // Left edge binding uses page order directly, so the adapter index is converted back
            // to a page index.
            return getPagePosition(pageIndex);
        }
    }

    /** Returns the page position within a double page mode for any specified page index. */
    @NonNull
    protected PagePosition getPagePosition(final int pageIndex) {
        // With doublePageModeOnFirstPage, even pages are LEFT (0|1, 2|3); without it, odd pages
        // are LEFT (0, 1|2, 3|4).
        final PagePosition pagePosition =
                (pageIndex % 2) == (doublePageModeOnFirstPage ? 0 : 1) ? PagePosition.LEFT : PagePosition.RIGHT;

        final boolean isSingle = (pageIndex == 0) && !doublePageModeOnFirstPage;
        // A last page that would be LEFT has no partner, so it is shown centered alone.
        final boolean isLast = (pageIndex == (dv.getPageCount() - 1)) && pagePosition == PagePosition.LEFT;
        return isSingle || isLast ? PagePosition.CENTER_SINGLE : pagePosition;
    }

    @Override
    @IntRange(from = -1L)
    public int getSiblingPageIndex(@IntRange(from = -1L) final int pageIndex) {
        // -1 stands for no page; CENTER_SINGLE pages also return -1, since they have no sibling.
        if (pageIndex != -1) {
            if (getPagePosition(pageIndex) == PagePosition.LEFT) {
                return pageIndex + 1;
            } else if (getPagePosition(pageIndex) == PagePosition.RIGHT) {
                return pageIndex - 1;
            }
        }
        return -1;
    }

    protected int getLeftPageIndex(final int pageIndex) {
        return PagePosition.RIGHT == getPagePosition(pageIndex) ? pageIndex - 1 : pageIndex;
    }

    protected int getLeftAdapterIndex(final int adapterIndex) {
        return PagePosition.RIGHT == getAdapterPagePosition(adapterIndex) ? adapterIndex - 1 : adapterIndex;
    }

    protected int getDoublePageWidthUnscaled(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int rightPageIndex = getSiblingPageIndex(leftPageIndex);
        // Widths are summed without the gap; callers add pageGapWidthPx themselves when needed.
        return rightPageIndex != -1 ? (int) (pageSizes.get(leftPageIndex).width + pageSizes.get(rightPageIndex).width) : (int) pageSizes.get(leftPageIndex).width;
    }

    protected int getDoublePageHeightUnscaled(final int pageIndex) {
        final int left = getLeftPageIndex(pageIndex);
        final int right = getSiblingPageIndex(left);
        return right != -1 ? (int) Math.max(pageSizes.get(left).height, pageSizes.get(right).height) : (int) pageSizes.get(left).height;
    }

    protected int getTallerPageIndex(final int pageIndex) {
        final int left = getLeftPageIndex(pageIndex);
        final int right = getSiblingPageIndex(left);

        // Ties go to the left page.
        return right == -1 ? left : (getPageHeight(left) >= getPageHeight(right) ? left : right);
    }

    protected boolean isPageSingle(final int pageIndex) {
        return getSiblingPageIndex(pageIndex) == -1;
    }
}
