/*
 * Lays out document pages as one vertical strip: each page's unscaled top offset is computed once
 * in the constructor, and getPageX/getPageY turn it into a screen position by scaling page sizes
 * by zoomScale, leaving the spacing between pages unscaled, and adding the scroll offsets layoutX
 * and layoutY. Scrolling, flinging, page jumps and zoom corrections all move those offsets through
 * the shared layoutScroller by a delta, then post an invalidate on the document view. A pinch goes
 * through onScaleBegin, which stores the focused page and its PDF-space point, before onScale,
 * which reads them to keep that point under the fingers.
 */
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
 * Continuous layout manager that displays pages vertically.
 */
public final class VerticalContinuousLayoutManager extends ContinuousLayoutManager {

    /**
     * Unscaled top offset of each page, spacing included; heights 800 and 600 with spacing 20 give
     * 0, 820 and 1440.
     */
    private final int[] pagesY;

    /**
     * PDF-space point under the pinch focus, set in onScaleBegin and compared against in each
     * onScale call.
     */
    private final PointF focusedPdfPoint = new PointF();
    /**
     * Scratch point and matrix, overwritten on each scale event.
     */
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    public VerticalContinuousLayoutManager(
        @NonNull DocumentView dv,
        int screenWidth, int screenHeight,
        float defaultZoomScale, float minZoomScale, float maxZoomScale,
        int pageSpacing,
        boolean fitPageToWidth,
        @NonNull PageIndexConverter adapterIndexConverter
    ) {
        super(dv, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale,
            pageSpacing, fitPageToWidth, adapterIndexConverter);

        // Find maximal width.
        for (Size s : pageSizes) {
            // The layout is as wide as the widest page before zooming.
            if (s.width > layoutWidth) { layoutWidth = s.width; }
        }
        layoutWidth *= defaultZoomScale;
        // Centers the layout horizontally: a 1080-wide screen and a 900-wide layout give layoutX
        // 90.
        layoutX = (screenWidth - (int) layoutWidth) / 2;

        // Calculate individual Y positions of pages.
        final int pageCount = document.getPageCount();
        pagesY = new int[pageCount];
        pagesY[0] = 0;
        for (int adapterIndex = 1; adapterIndex < pageCount; ++adapterIndex) {
            // Each offset adds the height of the preceding entry in pageSizes plus one spacing.
            pagesY[adapterIndex] = pagesY[adapterIndex - 1] + (int) pageSizes.get(adapterIndex - 1).height + pageSpacing;
        }
        final int lastPage = pageCount - 1;
        // With the offsets above, last index 2 and zoom 1.5, the total height is (1440 - 40 + 600)
        // * 1.5 + 40 = 3040; both orig fields record the size at defaultZoomScale.
        origLayoutWidth = layoutWidth;
        // Total height: page heights multiplied by the zoom, plus the unscaled spacing of all gaps.
        origLayoutHeight = layoutHeight = (pagesY[lastPage] - lastPage * pageSpacing + pageSizes.get(lastPage).height) * defaultZoomScale + lastPage * pageSpacing;
    }

    @Override
    protected void setPageForZooming(int pageIndex) {
        // Scroll delta that centers the page vertically: a 2000-high page at y 500 in a 1000-high
        // view gives -(500 + 500) = -1000.
        final int correctY = -(getPageY(pageIndex) + (getPageHeight(pageIndex) - dv.getHeight()) / 2);
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, 0, correctY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animate) {
        layoutScroller.forceFinished(true);

        // getPageY already includes layoutY, so scrolling by its negation brings the page top to
        // the top of the view.
        final int finalY = -getPageY(pageIndex);
        // Animated jumps take 400 ms; otherwise the move has zero duration.
        layoutScroller.startScroll(layoutX, layoutY, 0, finalY, animate ? 400 : 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        Size pageSize = pageSizes.get(pageIndex);
        final float scaledPageWidth = pageSize.width * zoomScale;
        // Centers a page narrower than the layout and pins wider ones to the layout's left edge: a
        // 1200-wide layout and a 400-wide page at zoom 2 give 200 + layoutX.
        return (int) Math.max((layoutWidth - scaledPageWidth) / 2, 0) + layoutX;
    }

    @Override
    public int getPageY(@IntRange(from = 0) int pageIndex) {
        // Strips the spacings so only page heights are scaled, then adds them back unscaled:
        // offset 1440, index 2, spacing 20 and zoom 1.5 give 1400 * 1.5 + 40 = 2140, plus layoutY.
        int pageYWithoutSpacings = pagesY[pageIndex] - pageIndex * pageSpacing;
        return (int) (pageYWithoutSpacings * zoomScale + pageIndex * pageSpacing) + layoutY;
    }

    @Override
    public int getMaxScrollX() {
        // A layout narrower than the screen may shift right by up to the leftover width; a wider
        // one only left, down to getMinScrollX.
        return Math.max(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMaxScrollY() {
        // A layout taller than the screen can scroll down to offset 0 at most; a shorter one is
        // pinned to the centered offset, which getMinScrollY returns as well.
        if (layoutHeight > screenHeight) {
            return 0;
        } else {
            return (int) ((screenHeight - layoutHeight) / 2);
        }
    }

    @Override
    public int getPageIndex(int scrollX, int scrollY) {
        // When the first page's top is on screen it counts as current, and when the last page's
        // bottom is on screen the last page does.
        if (getPageY(0) >= 0) { return 0; }
        if (getPageY(pagesY.length - 1) + getPageHeight(pagesY.length - 1) <= screenHeight) {
            return pagesY.length - 1;
        }
        // Otherwise the current page is the one whose span, including the gap below it, contains
        // the vertical screen center.
        int layoutYCenter = scrollY + (screenHeight / 2);
        if (layoutYCenter < getPageY(0)) {
            return 0;
        } else {
            for (int i = 0, n = pagesY.length; i < n - 1; ++i) {
                if (getPageY(i) <= layoutYCenter && layoutYCenter < getPageY(i + 1)) { return i; }
            }
            return pagesY.length - 1;
        }
    }

    @Override
    public int getAdapterIndex(int scrollX, int scrollY) {
        // Page and adapter indexes are treated as identical in this layout.
        return getPageIndex(scrollX, scrollY);
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        layoutScroller.forceFinished(true);
        // A diagonal drag is reduced to vertical movement only while the layout fits the screen
        // width; deltas are negated because the layout moves opposite to the scroll distance.
        if (distanceX == 0 || distanceY == 0 || screenWidth < layoutWidth) {
            // One-dimensional scrolling.
        } else {
            // Scroll vertically only.
            distanceX = 0;
        }
        layoutScroller.startScroll(layoutX, layoutY, -distanceX, -distanceY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (wasZooming) {
            // Don't fling after pinch-zoom. In this case we want to handle pinch-zoom onTouchEnd.
            return false;
        }

        layoutScroller.forceFinished(true);

        // While the layout fits the screen width, a diagonal fling loses its horizontal velocity.
        if (screenWidth > layoutWidth) {
            // Fling vertically only.
            if (velocityX != 0 && velocityY != 0) { velocityX = 0; }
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
        // Automatically fix the X position.
        if (layoutWidth <= screenWidth) {
            // Only the horizontal position is corrected, and only when the layout fits the screen
            // width; no scroll starts if it is already centered.
            int correctX = (screenWidth - (int) layoutWidth) / 2;
            if (correctX != layoutX) {
                layoutScroller.forceFinished(true);
                layoutScroller.startScroll(layoutX, layoutY, correctX - layoutX, 0, animate ? 400 : 0);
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
        // The matrix is read before any scaling, so the stored point is the focus position at the
        // start of the pinch.
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);
        return true;
    }

    @Override
    public boolean onScale(float detectorScaleFactor, float focusX, float focusY) {
        isZooming = true;
        final float prevZoomScale = zoomScale;
        // The applied factor is recomputed after clamping: zoom 4, max 5 and detector factor 1.5
        // clamp to 5, so the layout scales by 1.25.
        zoomScale = MathUtils.clamp(detectorScaleFactor * zoomScale, minZoomScale, maxZoomScale);
        if (zoomScale == prevZoomScale) { return true; }  // We hit min. or max. zoom scale.
        detectorScaleFactor = zoomScale / prevZoomScale;

        // Scale the layout, leaving page spacings unscaled.
        final float h = layoutHeight - (dv.getPageCount() - 1) * pageSpacing;
        layoutWidth *= detectorScaleFactor;
        layoutHeight = h * detectorScaleFactor + (dv.getPageCount() - 1) * pageSpacing;

        // Compute focused point location in PDF page space.
        PointF newFocusedPdfPoint = tempPoint;
        newFocusedPdfPoint.set(focusX, focusY);
        // The matrix now reflects the new zoom, so the same focus maps to a different PDF point;
        // the difference, turned back into view units, is how far to scroll to keep the original
        // point under the fingers.
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(newFocusedPdfPoint, tempMatrix);

        // Compute correction in view space.
        int correctionViewX = (int) TransformationUtils.transformSize(
            newFocusedPdfPoint.x - focusedPdfPoint.x, tempMatrix);
        // The vertical correction is negated to match the opposite direction of the y axis in PDF
        // space.
        int correctionViewY = (int) -TransformationUtils.transformSize(
            newFocusedPdfPoint.y - focusedPdfPoint.y, tempMatrix);

        // Perform correction.
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, correctionViewX, correctionViewY, 0);

        // Update child views.
        for (int i = 0, n = dv.getChildCount(); i < n; ++i) {
            final PageLayout child = dv.getChildAt(i);
            // Each child is remeasured and laid out at once so its size follows the pinch.
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            ViewCompat.postInvalidateOnAnimation(dv);
        }

        return true;
    }

    @NonNull
    @Override
    public RectF snapRectToPage(@NonNull RectF fromRect) {

        RectF snapRect = new RectF(fromRect);
        float snapX, snapY;
        // Horizontal snapping compares against the current page's width, vertical against the
        // whole layout height.
        int pageWidth = getPageWidth(getCurrentPageIndex());

        // A rect ending below the layout moves up by the overshoot; one starting above layoutY
        // moves down by that amount; otherwise it stays.
        if (layoutHeight < snapRect.bottom) {
            // Rect extends past the end of the layout. We want to snap to the bottom.
            snapY = layoutHeight - snapRect.bottom;
        } else {
            snapY = -Math.min(snapRect.top - layoutY, 0);
        }
        // A rect 1000 wide at left 0 around an 800-wide page gets snapX = -100.
        if (pageWidth < snapRect.width()) {
            // Page width is smaller than the rect width. We want to center the page.
            snapX = -(snapRect.left + (int) (snapRect.width() - pageWidth) / 2);
        } else {
            // When scrolling left (snapX < 0), run until page's left edge is aligned with the view's left edge.
            // When scrolling right (snapX > 0), run as long as page's right edge reaches the view's right edge.
            snapX = -Math.min(snapRect.left, Math.max(snapRect.right - pageWidth, 0));
        }

        // The result is a shifted copy; fromRect is left unchanged.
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

        // Any zoom other than the default returns to it; only at the default zoom does a double
        // tap zoom in by 2.5x.
        if (zoomScale != defaultZoomScale) {

            // The pivot is derived from the centered span of the layout width divided by zoomScale
            // and from the layout's current span starting at layoutX.
            int zoomPivot = Zoomer.calculateZoomOutPivot((screenWidth - (int) (layoutWidth / zoomScale)) / 2,
                    (screenWidth - (int) (layoutWidth / zoomScale)) / 2 + (int) (layoutWidth / zoomScale), layoutX,
                    layoutX + (int) layoutWidth);

            // Zoom out.
            zoomer.performZoom(zoomPivot, focusY, zoomScale, defaultZoomScale, 400L);
        } else {
            // Zoom in.
            float newZoomScale = zoomScale * 2.5f;
            // The pivot stays at least minX from either side: layoutX 100 and new zoom 2.5 give
            // minX 166, so on a 1080-wide screen a tap at x 50 pivots at 166; an empty range falls
            // back to the screen center.
            int minX = (int) (layoutX * (newZoomScale / (newZoomScale - 1f)));
            int maxX = screenWidth - minX;
            int zoomPivot = minX >= maxX ? screenWidth / 2 : MathUtils.clamp(focusX, minX, maxX);

            zoomer.performZoom(zoomPivot, focusY, zoomScale, newZoomScale, 400L);
        }

        return true;
    }

    @Override
    public int getMinScrollX() {
        // Negative only when the layout is wider than the screen, letting it scroll left until its
        // right edge meets the screen's right edge.
        return Math.min(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMinScrollY() {
        // A taller layout can scroll up until its bottom meets the screen bottom: height 3040 on a
        // 1000 screen gives -2040.
        if (layoutHeight > screenHeight) {
            return (int) (screenHeight - layoutHeight);
        } else {
            return (int) ((screenHeight - layoutHeight) / 2);
        }
    }
}
