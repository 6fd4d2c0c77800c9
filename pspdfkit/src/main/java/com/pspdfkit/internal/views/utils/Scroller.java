/*
 * Extends the platform Scroller with a fling overload that takes no bounds.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

/** Scroller whose simple fling is not limited by any bounds. */
public class Scroller extends android.widget.Scroller {

    public Scroller(@NonNull final Context context) {
        super(context);
    }

    public Scroller(
        @NonNull final Context context,
        @NonNull final Interpolator interpolator) {
        super(context, interpolator);
    }

    public void fling(
        final int startX,
        final int startY,
        final int velocityX,
        final int velocityY) {
        // Integer.MIN_VALUE and Integer.MAX_VALUE as the minimum and maximum for both axes leave
        // the fling effectively unclamped.
        super.fling(
            startX,
            startY,
            velocityX,
            velocityY,
            Integer.MIN_VALUE,
            Integer.MAX_VALUE,
            Integer.MIN_VALUE,
            Integer.MAX_VALUE);
    }
}
