package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Continuous layout manager that displays pages horizontally.
 */
public final class HorizontalContinuousLayoutManager extends ContinuousLayoutManager {

    /**
     * Unscaled left edge of each page by adapter index, with the unscaled spacing of all earlier
     * gaps included; getPageX() scales only the page part.
     */
    private final int[] pagesX;

    private final PointF focusedPdfPoint = new PointF();
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    public HorizontalContinuousLayoutManager(
        @NonNull DocumentView dv,
        int screenWidth, int screenHeight,
        float defaultZoomScale, float minZoomScale, float maxZoomScale,
        int pageSpacing,
        boolean fitPageToHeight,
        @NonNull PageIndexConverter adapterIndexConverter
    ) {
        super(dv, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale,
            pageSpacing, fitPageToHeight, adapterIndexConverter);

        // Find maximal height.
        for (Size s : pageSizes) {
            // Page heights are compared already scaled, so layoutHeight ends as the tallest page
            // at the default zoom.
            if (s.height * defaultZoomScale > layoutHeight) { layoutHeight = s.height * defaultZoomScale; }
        }
        layoutWidth *= defaultZoomScale;
        // Centers the layout vertically; it is negative when the tallest page is taller than the
        // screen.
        layoutY = (screenHeight - (int) layoutHeight) / 2;

        // Calculate individual X positions of pages.
        final int pageCount = document.getPageCount();
        pagesX = new int[pageCount];
        pagesX[0] = 0;
        for (int adapterIndex = 1; adapterIndex < pageCount; ++adapterIndex) {
            // Positions follow adapter order, so the width added is that of the page shown just
            // before, looked up through the converter.
            final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex - 1);
            pagesX[adapterIndex] = (int) (pagesX[adapterIndex - 1] + pageSizes.get(pageIndex).width + pageSpacing);
        }
        final int lastPage = pageCount - 1;
        origLayoutHeight = layoutHeight;
        // Total width: page widths multiplied by the zoom, plus the unscaled spacing of all gaps,
        // as in getPageX() and onScale().
        origLayoutWidth = layoutWidth = (pagesX[lastPage] - lastPage * pageSpacing
            + pageSizes.get(pageIndexConverter.getPageIndexFromAdapterIndex(lastPage)).width) * defaultZoomScale + lastPage * pageSpacing;
        // Places the first page centered in the view: page 0 of width 800 in a 1000-wide view
        // gives layoutX = -getPageX(0) + 100.
        layoutX = -getPageX(0) - (getPageWidth(0) - dv.getWidth()) / 2;
        layoutScroller.startScroll(layoutX, layoutY, 0, 0, 0);
    }

    @Override
    protected void setPageForZooming(int pageIndex) {
        // Scroll delta that centers the page horizontally; with a 0 duration the scroller ends at
        // once, so getFinalX() below is the new layoutX.
        final int correctX = -(getPageX(pageIndex) + (getPageWidth(pageIndex) - dv.getWidth()) / 2);
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, correctX, 0, 0);
        // Applied at once so later getPageX() calls in the same zoom step see the new offset.
        layoutX = layoutScroller.getFinalX();
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animate) {
        layoutScroller.forceFinished(true);

        final int finalX = -getPageX(pageIndex);
        layoutScroller.startScroll(layoutX, layoutY, finalX, 0, animate ? 400 : 0);
        // For an animated scroll layoutX is left alone and the scroller advances it frame by
        // frame.
        if (!animate) {
            layoutX = layoutScroller.getFinalX();
        }
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        // Removes the spacing so only page widths are scaled, then adds it back unscaled: index 2,
        // x 1230, spacing 15 and zoom 2 give 2 * 1200 + 30.
        int pageXWithoutSpacings = pagesX[adapterIndex] - adapterIndex * pageSpacing;
        return (int) (pageXWithoutSpacings * zoomScale + adapterIndex * pageSpacing) + layoutX;
    }

    @Override
    public int getPageY(@IntRange(from = 0) int pageIndex) {
        Size pageSize = pageSizes.get(pageIndex);
        final float scaledPageHeight = pageSize.height * zoomScale;
        // Pages shorter than the layout are centered vertically; taller ones are pinned to the
        // top.
        return (int) Math.max((layoutHeight - scaledPageHeight) / 2, 0) + layoutY;
    }

    @Override
    public int getMaxScrollX() {
        // A layout wider than the screen may scroll left only as far as 0; a narrower one is held
        // centered.
        if (layoutWidth > screenWidth) {
            return 0;
        } else {
            return (int) ((screenWidth - layoutWidth) / 2);
        }
    }

    @Override
    public int getMaxScrollY() {
        return Math.max(0, screenHeight - (int) layoutHeight);
    }

    @Override
    public int getPageIndex(int scrollX, int scrollY) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(scrollX, scrollY));
    }

    /**
     * @param scrollX the absolute horizontal scroll position of the layout
     * @param scrollY the absolute vertical scroll position of the layout
     * @return the adapter index of the page that is the 'current' page i.e. the page most present
     * on the screen.
     */
    @Override
    public int getAdapterIndex(int scrollX, int scrollY) {
        // The first and last entries in adapter order, turned into page indices because getPageX()
        // takes a page index.
        final int firstPage = pageIndexConverter.getPageIndexFromAdapterIndex(0);
        final int lastPage = pageIndexConverter.getPageIndexFromAdapterIndex(pagesX.length - 1);

        if (getPageX(firstPage) >= 0) {
            // First page starts at or right of the screen's left edge.
            return 0;
        } else if (getPageX(lastPage) + getPageWidth(lastPage) <= screenWidth) {
            // Last page ends at or left of the screen's right edge.
            return pagesX.length - 1;
        } else {
            // Picks the page that holds the screen center, so the current page is the one most
            // visible.
            int layoutXCenter = scrollX + (screenWidth / 2);
            if (layoutXCenter < getPageX(firstPage)) {
                return 0;
            } else {
                // Find the pair.
                for (int adapterIndex = 0, n = pagesX.length; adapterIndex < n - 1; ++adapterIndex) {
                    final int pageIndexLeft = pageIndexConverter.getPageIndexFromAdapterIndex(
                        adapterIndex);
                    final int pageIndexRight = pageIndexConverter.getPageIndexFromAdapterIndex(
                        adapterIndex + 1);

                    if (getPageX(pageIndexLeft) <= layoutXCenter
                        && layoutXCenter < getPageX(pageIndexRight)) {
                        return adapterIndex;
                    }
                }
                // The center lies past the left edge of the last page.
                return pagesX.length - 1;
            }
        }
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        layoutScroller.forceFinished(true);

        // Diagonal drags lock to the horizontal axis unless the layout is taller than the screen
        // and can scroll vertically too.
        if (distanceX == 0 || distanceY == 0 || screenHeight < layoutHeight) {
            // One-dimensional scrolling.
        } else {
            // Scroll horizontally only.
            distanceY = 0;
        }
        layoutScroller.startScroll(layoutX, layoutY, -distanceX, -distanceY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // Set in onScaleBegin(), so every fling in the same gesture after a pinch is dropped.
        if (wasZooming) {
            // Don't fling after pinch-zoom. In this case we want to handle pinch-zoom onTouchEnd.
            return false;
        }

        layoutScroller.forceFinished(true);

        if (screenHeight > layoutHeight) {
            // Fling horizontally only.
            if (velocityX != 0 && velocityY != 0) { velocityY = 0; }
            layoutScroller.fling(layoutX, layoutY, -velocityX, -velocityY);
        } else {
            // Two-dimensional flinging.
            layoutScroller.fling(layoutX, layoutY, -velocityX, -velocityY);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public void snapToPage(boolean animate) {
        // Automatically fix the Y position.
        if (layoutHeight <= screenHeight) {
            // Only a layout that fits vertically is re-centered; a taller one keeps its vertical
            // offset.
            int correctY = (screenHeight - (int) layoutHeight) / 2;
            if (correctY != layoutY) {
                layoutScroller.forceFinished(true);
                layoutScroller.startScroll(layoutX, layoutY, 0, correctY - layoutY, animate ? 400 : 0);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
        }
    }

    @Override
    public boolean onScaleBegin(float detectorScaleFactor, float focusX, float focusY) {
        wasZooming = true;
        isZooming = true;
        startFocusX = focusX;
        startFocusY = focusY;
        focusedPage = getCurrentPageIndex();

        // Compute focused point location in PDF page space.
        focusedPdfPoint.set(focusX, focusY);
        // The PDF point under the fingers is stored so onScale() can keep it under the fingers
        // while zooming.
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);
        return true;
    }

    @Override
    public boolean onScale(float detectorScaleFactor, float focusX, float focusY) {
        isZooming = true;
        final float prevZoomScale = zoomScale;
        zoomScale = MathUtils.clamp(detectorScaleFactor * zoomScale, minZoomScale, maxZoomScale);
        // Clamped to the same scale, so there is nothing to redo; this also avoids a zero ratio
        // below.
        if (zoomScale == prevZoomScale) { return true; }  // We hit min. or max. zoom scale.
        // The ratio actually applied after clamping, which may be smaller than the detector asked
        // for.
        detectorScaleFactor = zoomScale / prevZoomScale;

        // Scale the layout, leaving page spacings unscaled.
        final float w = layoutWidth - (dv.getPageCount() - 1) * pageSpacing;
        layoutWidth = w * detectorScaleFactor + (dv.getPageCount() - 1) * pageSpacing;
        layoutHeight *= detectorScaleFactor;

        // Compute focused point location in PDF page space.
        PointF newFocusedPdfPoint = tempPoint;
        newFocusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(newFocusedPdfPoint, tempMatrix);

        // Compute correction in view space.
        int correctionViewX = (int) TransformationUtils.transformSize(
            newFocusedPdfPoint.x - focusedPdfPoint.x, tempMatrix);
        int correctionViewY = (int) -TransformationUtils.transformSize(
            newFocusedPdfPoint.y - focusedPdfPoint.y, tempMatrix);

        // Perform correction.
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, correctionViewX, correctionViewY, 0);

        // Update child views.
        for (int i = 0, n = dv.getChildCount(); i < n; ++i) {
            final PageLayout child = dv.getChildAt(i);
            // Children are measured and laid out again at once so the pages follow the new zoom
            // during the gesture.
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            ViewCompat.postInvalidateOnAnimation(child);
        }

        return true;
    }

    @NonNull
    @Override
    public RectF snapRectToPage(@NonNull RectF fromRect) {

        RectF snapRect = new RectF(fromRect);
        float snapX, snapY;
        int pageHeight = getPageHeight(getCurrentPageIndex());

        if (layoutWidth < snapRect.right) {
            // Rect extends past the end of the layout. We want to snap to the right.
            snapX = layoutWidth - snapRect.right;
        } else {
            // Only a rect left of layoutX is pulled back; a positive offset gives 0 and no shift.
            snapX = -Math.min(snapRect.left - layoutX, 0);
        }
        if (pageHeight < snapRect.height()) {
            // Page height is smaller than the rect height. We want to center the page.
            snapY = -(snapRect.top + (int) (snapRect.height() - pageHeight) / 2);
        } else {
            // When scrolling up (snapY < 0), run until page top is aligned with view top.
            // When scrolling down (snapY > 0), run as long as page bottom reaches view bottom.
            snapY = -Math.min(snapRect.top, Math.max(snapRect.bottom - pageHeight, 0));
        }

        snapRect.top += snapY;
        snapRect.bottom += snapY;
        snapRect.left += snapX;
        snapRect.right += snapX;

        return snapRect;
    }

    @Override
    public boolean onDoubleTap(int focusX, int focusY) {
        // Call listener and see if it consumed the event.
        if (super.onDoubleTap(focusX, focusY)) { return true; }

        if (zoomScale != defaultZoomScale) {

            // The pivot compares where the layout sits at scale 1 (layoutHeight / zoomScale) with
            // where it sits now.
            int zoomPivot = Zoomer.calculateZoomOutPivot((screenHeight - (int) (layoutHeight / zoomScale)) / 2,
                    (screenHeight - (int) (layoutHeight / zoomScale)) / 2 + (int) (layoutHeight / zoomScale), layoutY,
                    layoutY + (int) layoutHeight);

            // Zoom out.
            zoomer.performZoom(focusX, zoomPivot, zoomScale, defaultZoomScale, 400L);
        } else {
            // Zoom in.
            float newZoomScale = zoomScale * 2.5f;
            // Solves for the vertical pivot range that keeps the zoomed layout on screen; with
            // zoom 1 to 2.5 the factor is 2.5 / 1.5 ≈ 1.67.
            int minY = (int) (layoutY * (newZoomScale / (newZoomScale - 1f)));
            int maxY = screenHeight - minY;
            // When that range is empty, because the layout is taller than the screen, the screen
            // center is used.
            int zoomPivot = minY >= maxY ? screenHeight / 2 : MathUtils.clamp(focusY, minY, maxY);

            zoomer.performZoom(focusX, zoomPivot, zoomScale, newZoomScale, 400L);
        }

        return true;
    }

    @Override
    public int getMinScrollX() {
        if (layoutWidth > screenWidth) {
            // Negative; the layout can be scrolled until its right edge meets the screen's right
            // edge.
            return (int) (screenWidth - layoutWidth);
        } else {
            return (int) ((screenWidth - layoutWidth) / 2);
        }
    }

    @Override
    public int getMinScrollY() {
        return Math.min(0, screenHeight - (int) layoutHeight);
    }
}
