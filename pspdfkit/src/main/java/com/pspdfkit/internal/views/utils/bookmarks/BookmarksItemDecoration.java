/*
 * Paints a full-width background band over the gap that opens while the RecyclerView animates its
 * items after a swipe. It draws only when a background color has been set and the paired
 * BookmarksItemTouchHelper last reported ACTION_STATE_SWIPE. That helper records the state in its
 * onChildDraw, so the value persists until its next onChildDraw call.
 */
package com.pspdfkit.internal.views.utils.bookmarks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BookmarksItemDecoration extends RecyclerView.ItemDecoration {

    @NonNull
    private final BookmarksItemTouchHelper touchHelper;
    @Nullable
    private Paint backgroundPaint;

    public BookmarksItemDecoration(@NonNull BookmarksItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (backgroundPaint == null || touchHelper.getLastSeenActionState() != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }

        RecyclerView.ItemAnimator animator = parent.getItemAnimator();

        if (animator.isRunning()) {
            View lastViewMovingDown = null;
            View firstViewComingUp = null;

            int left = 0;
            int right = parent.getWidth();
            int top = 0;
            int bottom = 0;

            int childCount = parent.getLayoutManager().getChildCount();
            // Scans children in layout order; the last child with a negative translation and the
            // first child with a positive one bound the gap.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);

                if (child.getTranslationY() < 0) {
                    lastViewMovingDown = child;
                } else if (child.getTranslationY() > 0) {
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
            }

            // Example: a negative-translation child with bottom 300 and translation -50 gives top
            // 250, and a positive-translation child with top 400 and translation 80 gives bottom
            // 480, so the band covers 250 to 480. If neither child is found, top and bottom stay 0
            // and the rectangle is empty.
            if (lastViewMovingDown != null && firstViewComingUp != null) {
                top = lastViewMovingDown.getBottom() + (int) lastViewMovingDown.getTranslationY();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            } else if (lastViewMovingDown != null) {
                top = lastViewMovingDown.getBottom() + (int) lastViewMovingDown.getTranslationY();
                bottom = lastViewMovingDown.getBottom();
            } else if (firstViewComingUp != null) {
                top = firstViewComingUp.getTop();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            }

            c.drawRect(left, top, right, bottom, backgroundPaint);
        }
    }

    /**
     * Creates a new fill Paint on each call; until the first call, onDraw draws nothing.
     */
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }
}
