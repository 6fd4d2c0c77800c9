package com.pspdfkit.internal.views.document.manager.single_page.continuous;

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
import com.pspdfkit.internal.views.document.manager.single_page.SinglePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/** Base class for all the continuous layouts. */
public abstract class ContinuousLayoutManager extends SinglePageLayoutManager {

    // Zoomer that handles the zooming.
    protected Zoomer zoomer;

    // The scroller for the layout.
    protected Scroller layoutScroller;

    // The current zoom scale.
    protected float zoomScale = 1.0f;

    // The layout's width and height.
    protected float layoutWidth, layoutHeight;

    // The layout's width and height at the default zoom scale.
    protected float origLayoutWidth, origLayoutHeight;

    // The index of the current page.
    protected int currentPage = 0;

    // The index of the focused page when not zooming.
    protected int focusedPage = 0;

    // The x and y positions of the layout.
    protected int layoutX;
    protected int layoutY;

    // X and Y coordinates used for the focus of the starting zoom.
    protected float startFocusX, startFocusY;

    // Whether the user is zooming in or not.
    protected boolean isZooming = false;

    // Whether the user was zooming before this action.
    protected boolean wasZooming;

    /**
     * Creates a new ContinuousLayoutManager with some information about the size of the screen, the
     * default zoom scale, the spacing between every page and whether all the pages should fit the
     * screen or not.
     *  @param documentView        The document view to which this layout manager belongs.
     * @param screenWidth The width of the screen.
     * @param screenHeight The height of the screen.
     * @param defaultZoomScale The default zoom scale.
     * @param minZoomScale The minimum zoom scale.
     * @param maxZoomScale The maximum zoom scale.
     * @param pageSpacing The pages' spacing.
     * @param fitToScreen Whether the pages should fit the screen or not.
     * @param pageIndexConverter Converter between adapter page indices and document page indices.
     */
    protected ContinuousLayoutManager(
            @NonNull DocumentView documentView,
            int screenWidth,
            int screenHeight,
            float defaultZoomScale,
            float minZoomScale,
            float maxZoomScale,
            int pageSpacing,
            boolean fitToScreen,
            @NonNull PageIndexConverter pageIndexConverter) {
        super(
                documentView,
                screenWidth,
                screenHeight,
                defaultZoomScale,
                minZoomScale,
                maxZoomScale,
                pageSpacing,
                fitToScreen,
                pageIndexConverter);
        zoomer = new Zoomer(documentView, this);
        layoutScroller = new Scroller(documentView.getContext());
        zoomScale = defaultZoomScale;
        // A subclass field initialiser or superclass setup may leave currentPage at -1; it is
        // reset so page lookups start from a valid index.
        if (currentPage == -1) {
            currentPage = 0;
        }
    }

    @Override
    public int getPageWidth(@IntRange(from = 0) int pageIndex) {
        // Sizes are the fitted base sizes times the single shared zoomScale, truncated to whole
        // pixels.
        return (int) (pageSizes.get(pageIndex).width * zoomScale);
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) int pageIndex) {
        return (int) (pageSizes.get(pageIndex).height * zoomScale);
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPage;
    }

    @Override
    public void measureChild(@NonNull PageLayout child, int parentWidth, int parentHeight) {
        int index = child.getState().getPageIndex();
        int width = getPageWidth(index);
        int height = getPageHeight(index);
        // The parent arguments are passed as the measure mode, so callers hand in
        // View.MeasureSpec.EXACTLY rather than a real parent size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, parentWidth);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, parentHeight);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public void layoutChild(@NonNull PageLayout child) {
        int index = child.getState().getPageIndex();
        int x = getPageX(index);
        int y = getPageY(index);
        int r = x + getPageWidth(index);
        int b = y + getPageHeight(index);
        child.layout(x, y, r, b);
    }

    @Override
    public void setPage(@IntRange(from = 0) int pageIndex) {
        // If we're jumping between more than 2 pages, don't animate scroll.
        boolean animated = Math.abs(pageIndex - currentPage) <= 2;
        setPage(pageIndex, animated);
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        return zoomScale;
    }

    @Override
    public boolean onDown() {
        wasZooming = false;
        isTouching = true;
        // Stopping any fling on touch down stops computeScroll from moving the layout under the
        // finger.
        layoutScroller.forceFinished(true);
        return true;
    }

    @Override
    public void onUp(boolean lastFinger) {
        if (lastFinger) {
            isZooming = false;
            isTouching = false;

            // Snapping waits until the last finger lifts, so partial multi-touch releases do not
            // trigger it.
            postSnapToPage();
        }
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        // Not very smart, but manages to get the index of the element we're double taping on.
        int calculateX = x - screenWidth / 2;
        int calculateY = y - screenHeight / 2;
        PageLayout view = dv.getChildWithPageIndex(getPageIndex(calculateX, calculateY));
        if (view == null) {
            return false;
        }

        int index = view.getState().getPageIndex();
        // Smart zoom only applies at the default scale; otherwise the tap is reported as
        // unhandled.
        if (zoomScale == defaultZoomScale) {
            // If the text block that we find when double tapping is not null, we zoom into the text
            // block.
            RectF textRect =
                    view.getPageTextBlock(
                            x + dv.getScrollX() - getPageX(index), y + dv.getScrollY() - getPageY(index));
            if (textRect != null) {
                smartZoom(textRect, index, 400L);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean computeScroll() {
        // If we're zoomed in, we need to notify that a zooming action is complete.
        dv.notifyIfZoomed();

        if (layoutScroller.computeScrollOffset()) {
            // While zooming below the default scale, or after the touch is released, the
            // scroller's position is used unclamped so the zoom animation can move outside the
            // normal scroll bounds.
            if (isZooming && (zoomScale < defaultZoomScale || !isTouching)) {
                layoutX = layoutScroller.getCurrX();
                layoutY = layoutScroller.getCurrY();
            } else {
                layoutX =
                        MathUtils.clamp(layoutScroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                layoutY =
                        MathUtils.clamp(layoutScroller.getCurrY(), getMinScrollY(), getMaxScrollY());
            }

            int newPage = getPageIndex(0, 0);
            // The current page is not updated while zoomed out below the default scale.
            if (newPage != currentPage && zoomScale >= defaultZoomScale) {
                dv.notifyIfPageChanged(newPage);
                currentPage = newPage;
            }

            int len = dv.getChildCount();
            for (int x = 0; x < len; x++) {
                PageLayout child = dv.getChildAt(x);
                // Children are measured again only when a layout was requested, to avoid a measure
                // pass on every animation frame.
                remeasureIfNeeded(child);
                layoutChild(child);
            }
            return true;
        }

        return false;
    }

    private void remeasureIfNeeded(PageLayout child) {
        if (child.isLayoutRequested()) {
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        // If we got some vague inprecision when zooming, we snap back to the defalt zoom scale and
        // the default layout sizes.
        if (Math.abs(zoomScale - defaultZoomScale) < 0.1) {
            zoomScale = defaultZoomScale;
            layoutWidth = origLayoutWidth;
            layoutHeight = origLayoutHeight;
        }
        int len = dv.getChildCount();
        for (int i = 0; i < len; i++) {
            PageLayout child = dv.getChildAt(i);
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            ViewCompat.postInvalidateOnAnimation(child);
        }
        if (zoomScale < defaultZoomScale) {
            // This is used to center the focus point of the zoom when zooming to the minimum
            // possible.
            dv.postDelayed(
                    () -> {
                        onDoubleTap((int) startFocusX, (int) startFocusY);
                    },
                    50);
            isZooming = true;
        } else {
            // isZooming is only cleared once no finger is down; onUp clears it otherwise.
            if (!isTouching) {
                isZooming = false;
            }
        }
    }

    @Override
    public void zoomBy(
            int focusX, int focusY, @IntRange(from = 0) int pageIndex, float factor, long duration) {
        zoomTo(focusX, focusY, pageIndex, zoomScale * factor, duration);
    }

    @Override
    public void zoomTo(
            int focusX,
            int focusY,
            @IntRange(from = 0) int pageIndex,
            float targetZoom,
            long duration) {
        // Zoom without any extra delay when the page changes.
        zoomTo(focusX, focusY, pageIndex, targetZoom, duration, 0);
    }

    @Override
    protected void zoomTo(
            final int focusX,
            final int focusY,
            @IntRange(from = 0) final int pageIndex,
            final float targetZoom,
            final long duration,
            long zoomOnPageChangedDelay) {
        // The delay only applies when we first have to switch to another page.
        long delay = 0;
        if (currentPage != pageIndex) {
            // Switching pages first gives the target page time to be laid out before its
            // transformation is read in the posted task.
            setPageForZooming(pageIndex);
            delay = zoomOnPageChangedDelay;
        }
        dv.postDelayed(
                () -> {
                    PointF convertedPoint = new PointF(focusX, focusY);
                    TransformationUtils.convertPdfPointToViewPoint(
                            convertedPoint, getPdfToPageLayoutTransformation(pageIndex, null));
                    // The visible window is shrunk by the ratio of target to current zoom; for
                    // example, going from 1 to 2 on a 1080-wide screen gives a 540-wide rect
                    // centred on the point.
                    float factor = targetZoom / zoomScale;
                    int w = (int) (screenWidth / factor);
                    int h = (int) (screenHeight / factor);
                    RectF rectAroundThePoint =
                            new RectF(
                                    convertedPoint.x - w / 2.0f,
                                    convertedPoint.y - h / 2.0f,
                                    convertedPoint.x + w / 2.0f,
                                    convertedPoint.y + h / 2.0f);
                    zoomToPageRect(rectAroundThePoint, pageIndex, duration);
                },
                delay);
    }

    @Override
    public void zoomTo(
            @NonNull final RectF pdfRect,
            @IntRange(from = 0) final int pageIndex,
            final long duration) {

        // If we're changing the zoom page, we need to postpone the scroll.
        long delay = 0;
        if (currentPage != pageIndex) {
            setPageForZooming(pageIndex);
            // A fixed 500 ms wait is used here instead of a caller-supplied delay.
            delay = 500;
        }
        dv.postDelayed(
                () -> {
                    RectF result = new RectF();
                    TransformationUtils.convertPdfRectToViewRect(
                            pdfRect, result, getPdfToPageLayoutTransformation(pageIndex, null));
                    zoomToPageRect(result, pageIndex, duration);
                },
                delay);
    }

    @Override
    public void scrollBy(int dx, int dy, int duration) {
        // This passes the current position as the start, with offsets that include half the screen
        // size.
        layoutScroller.startScroll(layoutX, layoutY, -dx + screenWidth / 2, -dy + screenHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    /**
     * Takes a rect in the page layout coordinate system and animates the layout to zoom the
     * document.
     *
     * @param pdfPage The rectangle we want to zoom to.
     */
    @Override
    protected void zoomToPageRect(
            @NonNull RectF pdfPage, @IntRange(from = 0) int pageIndex, long duration) {

        // Nothing to zoom to if the rect has no width.
        if (pdfPage.width() == 0) {
            return;
        }

        int relativePageX = getPageX(pageIndex);
        int relativePageY = getPageY(pageIndex);

        // The current visible rect is just a rect with width and height the width and height of the
        // screen.
        RectF currentVisibleRect = new RectF(0, 0, screenWidth, screenHeight);

        // The rect is moved from page coordinates into layout coordinates by adding the page
        // origin.
        pdfPage.left += relativePageX;
        pdfPage.right += relativePageX;

        pdfPage.top += relativePageY;
        pdfPage.bottom += relativePageY;

        zoomer.performZoom(currentVisibleRect, pdfPage, zoomScale, duration);
    }

    @Override
    protected void zoomToScreenRect(@NonNull RectF visibleRect, long duration) {

        // Nothing to zoom to if the rect has no width.
        if (visibleRect.width() == 0) {
            return;
        }

        int relativePageX = layoutX;
        int relativePageY = layoutY;

        // The current visible rect is just a rect with width and height the width and height of the
        // screen.
        RectF currentVisibleRect = new RectF(0, 0, screenWidth, screenHeight);

        visibleRect.left += relativePageX;
        visibleRect.right += relativePageX;

        visibleRect.top += relativePageY;
        visibleRect.bottom += relativePageY;

        zoomer.performZoom(currentVisibleRect, visibleRect, zoomScale, duration);
    }

    @Override
    protected void smartZoom(
            @NonNull RectF textRect, @IntRange(from = 0) int pageIndex, long duration) {
        // The new zoom makes the text block fill the screen width; a 270-wide block on a 1080
        // screen at zoom 1 gives zoom 4.
        float newZoom = zoomScale * screenWidth / textRect.width();

        int pivotX, pivotY;
        // The page position minus the current scroll gives the page position on screen, so the
        // pivot is in screen coordinates.
        int relativePageX = getPageX(pageIndex) - dv.getScrollX();
        int relativeLeftEdge = (int) textRect.left + relativePageX;
        int relativeRightEdge = (int) textRect.right + relativePageX;
        pivotX =
                Zoomer.calculateZoomOutPivot(relativeLeftEdge, relativeRightEdge, 0, screenWidth);

        // Same scenario for the Y.
        int relativePageY = getPageY(pageIndex) - dv.getScrollY();
        int relativeTopEdge = (int) textRect.top + relativePageY;
        int relativeBottomEdge = (int) textRect.bottom + relativePageY;
        pivotY =
                Zoomer.calculateZoomOutPivot(relativeTopEdge, relativeBottomEdge, 0, screenHeight);
        zoomer.performZoom(pivotX, pivotY, zoomScale, newZoom, duration);
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void scrollTo(
            @NonNull RectF pdfRect,
            @IntRange(from = 0) int pageIndex,
            long duration,
            boolean zoomIfNeeded) {

        RectF viewRect = new RectF(pdfRect);
        TransformationUtils.convertPdfRectToViewRect(
                viewRect, getPdfToPageLayoutTransformation(pageIndex, null));

        RectF visibleRect = getVisiblePageRect();

        // Compute the deltas of the current page to page index.
        int deltaX = getPageX(pageIndex) - getPageX(currentPage);
        int deltaY = getPageY(pageIndex) - getPageY(currentPage);

        // Translate the view rect by the calculated delta.
        viewRect.offset(deltaX, deltaY);

        // Zooming happens when forced or when the target is not fully visible. The target scale
        // never exceeds the current scale, and it is kept at or above both the minimum and the
        // default scale.
        if (zoomIfNeeded || !visibleRect.contains(viewRect)) {
            float widthScale = visibleRect.width() / viewRect.width();
            float heightScale = visibleRect.height() / viewRect.height();

            float initialScale = getZoomScale(pageIndex);
            // A target twice the visible width gives widthScale 0.5, so a scale of 2 becomes 1,
            // before clamping.
            float targetScale = Math.min(initialScale, Math.min(initialScale * widthScale, initialScale * heightScale));
            float clampedTargetScale = MathUtils.clamp(targetScale,
                    Math.max(getMinZoomScale(), getDefaultZoomScale()), getMaxZoomScale());

            zoomTo(
                    (int) pdfRect.centerX(),
                    (int) pdfRect.centerY(),
                    pageIndex,
                    clampedTargetScale,
                    duration,
                    100);
        }
    }

    @NonNull
    @Override
    public RectF getVisibleScreenRect() {
        RectF visibleRect = new RectF();

        // The visible rect is the view scroll offset relative to the layout origin, one screen in
        // size.
        visibleRect.left = dv.getScrollX() - layoutX;
        visibleRect.top = dv.getScrollY() - layoutY;

        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;
        return visibleRect;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // The minimum scroll is zero or negative, so negating it and adding the screen size gives
        // the full content extent.
        return -getMinScrollX() + screenWidth;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return -getMinScrollY() + screenHeight;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        return -layoutX;
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return -layoutY;
    }

    protected abstract int getMinScrollX();

    protected abstract int getMinScrollY();

    public int getCurrentY() {
        return layoutY;
    }
}
