/*
 * Animates a zoom of the document layout toward a target scale around a fixed focus point, one
 * step per animation frame. Both performZoom overloads reset the state and call onScaleBegin on
 * the layout manager. They then run postZoom, which reposts itself on the view every 8 ms and
 * passes incremental factors to onScale until the duration has elapsed, then calls onScaleEnd. The
 * isRunning flag is the shared stop signal checked at the top of every frame.
 */
package com.pspdfkit.internal.views.utils;

import android.graphics.RectF;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

public class Zoomer {
    @NonNull private final DocumentView dv;
    @NonNull private final LayoutManager lm;

    private boolean isRunning = false;
    private long zoomStartTime;
    private long zoomCurrentTime;
    private long zoomDuration;

    private float startScale;
    private float currentScale;
    private float targetScale;
    private float focusX;
    private float focusY;

    private Runnable zoomRunnable;

    public Zoomer(final DocumentView view, @NonNull final LayoutManager lm) {
        this.dv = view;
        this.lm = lm;
    }

    public void performZoom(final float focusX, final float focusY, final float startScale, final float targetScale, final long zoomDuration) {
        interrupt();

        this.focusX = focusX;
        this.focusY = focusY;
        currentScale = this.startScale = startScale;
        this.targetScale = targetScale;
        this.zoomDuration = zoomDuration;

        lm.onScaleBegin(startScale, this.focusX, this.focusY);

        // Start and current time are equal here, so the first frame computes t = 0 and applies a
        // factor of 1; visible scaling begins on the second frame.
        zoomStartTime = zoomCurrentTime = AnimationUtils.currentAnimationTimeMillis();
        isRunning = true;

        if (this.zoomDuration > 0) {
            zoomRunnable = this::postZoom;
            ViewCompat.postOnAnimationDelayed(dv, zoomRunnable, 8);
        } else {
            postZoom();
        }
    }

    /**
     * @param visibleRect Absolute rect in view coordinate space.
     * @param targetRect Absolute rect in view coordinate space.
     */
    public void performZoom(@NonNull final RectF visibleRect, @NonNull final RectF targetRect, final float startScale, final long zoomDuration) {
        interrupt();

        // The smaller ratio makes the whole target fit: visible 400x800 and target 200x200 give
        // min(2, 4) = 2, so at start scale 1 the target scale is 2 before clamping to the layout
        // manager's limits.
        final float newScale = Math.min(visibleRect.width() / targetRect.width(), visibleRect.height() / targetRect.height());
        targetScale = MathUtils.clamp(startScale * newScale, lm.getMinZoomScale(), lm.getMaxZoomScale());

        float scaleRatio = targetScale / startScale;
        // Grows the target rect evenly on both sides so that at the clamped scale it spans exactly
        // the visible size; in the example above, the height gains 800 / 2 - 200 = 200, so top
        // moves up 100 and bottom down 100.
        float widthDiff = visibleRect.width() / scaleRatio - targetRect.width();
        float heightDiff = visibleRect.height() / scaleRatio - targetRect.height();
        targetRect.left -= widthDiff / 2;
        targetRect.right += widthDiff / 2;
        targetRect.top -= heightDiff / 2;
        targetRect.bottom += heightDiff / 2;

        focusX = calculateZoomOutPivot((int) targetRect.left, (int) targetRect.right, (int) visibleRect.left, (int) visibleRect.right);
        focusY = calculateZoomOutPivot((int) targetRect.top, (int) targetRect.bottom, (int) visibleRect.top, (int) visibleRect.bottom);

        currentScale = this.startScale = startScale;
        this.zoomDuration = zoomDuration;

        // just scroll if we aren't changing the scale
        if ((Math.abs(startScale - targetScale) < 0.1f)) {
            // The 0.1 threshold treats small scale differences as none: only the centre of the
            // expanded target rect and the duration go to scrollBy, and no scale callbacks are
            // made.
            lm.scrollBy((int) ((targetRect.left + targetRect.right) / 2),
                        (int) ((targetRect.top + targetRect.bottom) / 2),
                        (int) zoomDuration);
            isRunning = false;
            return;
        }

        lm.onScaleBegin(startScale, focusX, focusY);
        zoomStartTime = zoomCurrentTime = AnimationUtils.currentAnimationTimeMillis();
        isRunning = true;
        if (this.zoomDuration > 0) {
            zoomRunnable = this::postZoom;
            ViewCompat.postOnAnimationDelayed(dv, zoomRunnable, 8);
        } else {
            postZoom();
        }
    }

    private void postZoom() {
        if (!isRunning)
            return;
        float t = 1f;
        if (zoomDuration > 0) {
            t = (float)(zoomCurrentTime - zoomStartTime) / zoomDuration;
        }
        if (t < 1f) {
            // Calculate the current scale based on the elapsed time.
            final float scale = startScale + t * (targetScale - startScale);
            // The scale factor applied over a single animation frame.
            final float frameScale = scale / currentScale;
            lm.onScale(frameScale, focusX, focusY);
            currentScale = scale;
            zoomCurrentTime = AnimationUtils.currentAnimationTimeMillis();
            ViewCompat.postOnAnimationDelayed(dv, zoomRunnable, 8);
        } else {
            // Calculate the final frame scale difference based on the targetScale, as the current scale may deviate due to rounding errors.
            final float frameScale = targetScale / currentScale;
            lm.onScale(frameScale, focusX, focusY);
            lm.onScaleEnd(targetScale);
            isRunning = false;
        }
    }

    public boolean isFinished() {
        return !isRunning;
    }

    /**
     * Only clears the flag; an already queued frame still runs but returns at once, and onScaleEnd
     * is not called for the cut-off zoom.
     */
    public void interrupt() {
        isRunning = false;
    }

    /**
     * Returns the point p that stays fixed when the span [a, b] (first two arguments) is scaled
     * onto [c, d] (last two), using p = (b*c - a*d) / ((b - a) - (d - c)) in integer arithmetic.
     * Example: [100, 300] onto [0, 400] gives -40000 / -200 = 200. Equal span lengths mean pure
     * translation, so the midpoint of the first span is returned instead of dividing by zero.
     */
    public static int calculateZoomOutPivot(final int oldVisibleRectLocation, final int newVisibleRectLocation, final int oldPageRectLocation, final int newPageRectLocation) {
        int pivot = (oldPageRectLocation + newVisibleRectLocation - oldVisibleRectLocation - newPageRectLocation);
        return pivot == 0 ? (oldVisibleRectLocation + newVisibleRectLocation) / 2 : (newVisibleRectLocation * oldPageRectLocation - oldVisibleRectLocation * newPageRectLocation)
                / (oldPageRectLocation + newVisibleRectLocation - oldVisibleRectLocation - newPageRectLocation);
    }

}
