/*
 * Sizes and places the children of a page view group from rectangles given in PDF coordinates.
 * Both onMeasure and onLayout get the PDF-to-view matrix from the subclass, reusing one matrix
 * field, and have each child's page rectangle recompute its screen rectangle from that matrix. A
 * child is then sized or placed by that screen rectangle. Children whose params are not
 * OverlayLayoutParams are measured to the full group size and laid out at the origin.
 */
package com.pspdfkit.internal.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.overlay.OverlayLayoutParams;

/**
 * A view group over a page that places its children by their rectangles in PDF coordinates.
 */
public abstract class PdfViewGroup extends ViewGroup {

    /**
     * Passed to the subclass as the matrix to reuse, so layout passes don't need a new matrix each
     * time; the code works with whatever matrix is returned.
     */
    @NonNull private final Matrix layoutMatrix = new Matrix();

    public PdfViewGroup(@NonNull Context context) {
        super(context);
    }

    @NonNull
    public abstract Matrix getPdfToViewTransformation(@Nullable Matrix reuse);

    public abstract RectF getPdfRect();

    public abstract float getZoomScale();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Matrix matrix = getPdfToViewTransformation(layoutMatrix);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof OverlayLayoutParams)) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                continue;
            }
            OverlayLayoutParams lp = (OverlayLayoutParams) child.getLayoutParams();
            // The screen rectangle is recomputed on each pass because the matrix changes with zoom
            // and scrolling; onLayout repeats this with the matrix current at layout time.
            lp.pageRect.updateScreenRect(matrix);
            RectF screenRect = lp.pageRect.getScreenRect();
            // Only layout-sized children that follow the zoom get exactly the rounded screen size.
            // For example, a 100x50 rectangle under a matrix scaling by 2 gives a 200x100 px
            // child. Other children pick their own size, capped at the group size.
            if (lp.sizingMode == OverlayLayoutParams.SizingMode.LAYOUT && !lp.noZoom) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.round(screenRect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(screenRect.height()), MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        // The group always takes the full sizes of the specs, whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Matrix matrix = getPdfToViewTransformation(layoutMatrix);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof OverlayLayoutParams)) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            }
            OverlayLayoutParams lp = (OverlayLayoutParams) child.getLayoutParams();
            lp.pageRect.updateScreenRect(matrix);
            RectF screenRect = lp.pageRect.getScreenRect();
            // CENTER centers the child's measured box on the screen rectangle; otherwise its
            // top-left corner sits on the rectangle's top-left. For example, a center x of 150 and
            // a child 40 px wide give left = 130.
            int left = Math.round(lp.layoutPosition == OverlayLayoutParams.LayoutPosition.CENTER ? screenRect.centerX() - child.getMeasuredWidth() / 2f : screenRect.left);
            int top = Math.round(lp.layoutPosition == OverlayLayoutParams.LayoutPosition.CENTER ? screenRect.centerY() - child.getMeasuredHeight() / 2f : screenRect.top);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** Children without overlay params fill the group. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
