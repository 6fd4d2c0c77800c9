/*
 * Keeps a horizontal thumbnail bar scrolled so that a chosen item sits at the bar's middle.
 * smartScrollToPosition jumps with an offset when the target is far from the first visible item
 * and animates otherwise. The animated path reuses one CenterSmoothScroller, and its skew flag is
 * set before every start. With skew, the item's end edge, not its center, lands on the middle.
 */
package com.pspdfkit.ui.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollableThumbnailBarLayoutManager extends LinearLayoutManager {

    /**
     * One instance is reused for every animated scroll, so its skew flag carries over between runs
     * unless smoothScroll sets it again.
     */
    @NonNull private final CenterSmoothScroller smoothScroller;

    public ScrollableThumbnailBarLayoutManager(@NonNull final Context context) {
        super(context);
        this.smoothScroller = new CenterSmoothScroller(context);
    }

    public ScrollableThumbnailBarLayoutManager(
            @NonNull final Context context,
            final int orientation,
            final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.smoothScroller = new CenterSmoothScroller(context);
    }

    public ScrollableThumbnailBarLayoutManager(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.smoothScroller = new CenterSmoothScroller(context);
    }

    @Override
    public void smoothScrollToPosition(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.State state, final int position) {
        if (isSmoothScrolling()) {
            // A running smooth scroll is not interrupted; the new request is ignored.
            return;
        }

        // Requests arriving through RecyclerView.smoothScrollToPosition always center the item
        // without skew.
        smoothScroll(position, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * Scrolls to the provided position, jumping directly if the position is distant and smooth scrolling otherwise.
     *
     * @param position                  a new position.
     * @param viewWidth                 the width of view at the new position
     * @param recyclerView              the recycler view
     * @param introduceDoublePageSkew   if double page layout should be taken into consideration
     */
    public void smartScrollToPosition(int position, int viewWidth, @NonNull final RecyclerView recyclerView,
                               boolean introduceDoublePageSkew) {
        // Halting any fling or animation first lets the jump or new scroll start from a settled
        // position.
        recyclerView.stopScroll();
        if (isFast(position, viewWidth)) {
            // The offset places the item's start at the middle minus the full width with skew, or
            // minus half without. With a width of 1000 and an item of 100, that is 400 with skew,
            // putting the end at 500, or 450 without, centering it.
            scrollToPositionWithOffset(position, (recyclerView.getWidth() / 2) - viewWidth / (introduceDoublePageSkew ? 1 : 2));
        } else {
            smoothScroll(position, introduceDoublePageSkew);
        }
    }

    private void smoothScroll(int position, boolean introduceDoublePageSkew) {
        smoothScroller.setDoublePageSkew(introduceDoublePageSkew);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private boolean isFast(int position, int viewWidth) {
        // viewWidth must be nonzero because of the integer division. A width of 1000 and an item
        // of 100 give 20, so a target 25 items from the first visible one jumps.
        final int maxVisibleDelta = ((getWidth() / viewWidth) * 2);
        final int firstVisiblePosition = findFirstVisibleItemPosition();
        int fastDelta = Math.abs(position - firstVisiblePosition);
        return fastDelta > maxVisibleDelta;
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        private static final float SCROLL_SPEED_MILLISECONDS_PER_INCH = 50f;

        private final float millisecondsPerPx;

        private boolean introduceHalfPageSkew = false;

        CenterSmoothScroller(Context context) {
            super(context);
            this.millisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
        }

        void setDoublePageSkew(boolean introduceDoublePageSkew) {
            introduceHalfPageSkew = introduceDoublePageSkew;
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // 50 ms per inch; at 320 dpi this is 0.15625 ms per pixel, so a 640 px scroll takes
            // 100 ms.
            return SCROLL_SPEED_MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        protected int calculateTimeForScrolling(final int dx) {
            return (int) Math.ceil(Math.abs(dx) * millisecondsPerPx);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPref) {
            // Without skew, the view's center moves to the box's center. With skew, the divisor
            // becomes 1, so viewEnd is aligned to the box's center instead.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / (2 - (introduceHalfPageSkew ? 1 : 0 )));
        }
    }
}
