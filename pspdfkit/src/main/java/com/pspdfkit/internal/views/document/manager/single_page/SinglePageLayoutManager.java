package com.pspdfkit.internal.views.document.manager.single_page;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a page layout manager that deals with only one page being displayed per {@link
 * com.pspdfkit.internal.views.page.PageLayout}.
 */
public abstract class SinglePageLayoutManager extends LayoutManager {

    // Information about all available pages sizes.
    protected List<Size> pageSizes;

    // Whether all the pages should fit the screen or not.
    protected boolean fitToScreen;

    /**
     * Creates a new SinglePageLayout manager.
     *  @param documentView        The document view to which this layout manager belongs.
     * @param screenWidth The width of the screen.
     * @param screenHeight The height of the screen
     * @param defaultZoomScale The default zoom scale.
     * @param minZoomScale The minimum zoom scale.
     * @param maxZoomScale The maximum zoom scale.
     * @param pageSpacing The space between every page with this specific layout manager.
     * @param fitToScreen Whether the pages should fit the screen or not.
     * @param pageIndexConverter Converter between adapter page indices and document page indices.
     */
    protected SinglePageLayoutManager(
            @NonNull DocumentView documentView,
            int screenWidth,
            int screenHeight,
            float defaultZoomScale,
            float minZoomScale,
            float maxZoomScale,
            int pageSpacing,
            boolean fitToScreen,
            @NonNull PageIndexConverter pageIndexConverter) {
        super(documentView, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacing, pageIndexConverter);
        this.fitToScreen = fitToScreen;
        // This runs after the superclass constructor because it reads document, screenWidth and
        // screenHeight, which must already be set.
        initPageSizes();
    }

    /**
     * When creating all the sizes for all the pages we scale each page to the screen width, or so
     * that it fits the whole screen when fitToScreen is set, keeping the page's proportions.
     */
    private void initPageSizes() {
        // The page count fixes the size of pageSizes, so every index later passed to getPageWidth
        // or getPageHeight must be below it.
        final int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            Size pageSize = document.getPageSize(i);
            float width = pageSize.width;
            float height = pageSize.height;
            final float screenToPageRatio;
            if (fitToScreen) {
                // Taking the smaller of the two ratios keeps the whole page on screen; a 1000x2000
                // screen and a 500x500 page give min(2, 4) = 2, so 1000x1000.
                screenToPageRatio = Math.min(screenWidth / width, screenHeight / height);
            } else {
                // Only the width is matched, so tall pages can extend past the screen height; the
                // same 500x500 page on a 1000-wide screen becomes 1000x1000.
                screenToPageRatio = screenWidth / width;
            }
            // Both sides use the same ratio, so the page's aspect ratio is preserved.
            width *= screenToPageRatio;
            height *= screenToPageRatio;

            pageSizes.add(new Size(width, height));
        }
    }

    @Override
    public int getSiblingPageIndex(@IntRange(from = -1) int direction) {
        // Not used for single page view, but still required by LayoutManager.
        return -1;
    }
}
