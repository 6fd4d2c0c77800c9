package com.pspdfkit.internal.views.utils;

import android.graphics.PointF;

import androidx.annotation.NonNull;

public final class PointUtils {
    private PointUtils() {
    }

    /** True when the two points are no further apart than the threshold. */
    public static boolean arePointsWithinThreshold(@NonNull PointF first, @NonNull PointF second, float threshold) {
        return Math.hypot(first.x - second.x, first.y - second.y) <= threshold;
    }
}
