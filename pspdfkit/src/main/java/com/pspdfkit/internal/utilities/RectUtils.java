package com.pspdfkit.internal.utilities;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for lists of rectangles.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /** A new list holding a copy of each rectangle. */
    @NonNull
    public static List<RectF> copyList(@NonNull List<RectF> rects) {
        final List<RectF> copies = new ArrayList<>(rects.size());
        for (RectF rect : rects) {
            copies.add(new RectF(rect));
        }
        return copies;
    }

    /**
     * Removes each rectangle that lies inside another one of the list. Of equal rectangles, the
     * first is kept. Rectangles are in PDF coordinates, where top is greater than bottom.
     */
    public static void removeContainedPdfRects(@NonNull List<RectF> rects) {
        for (int i = rects.size() - 1; i >= 0; i--) {
            final RectF rect = rects.get(i);
            for (int j = 0; j < rects.size(); j++) {
                if (j != i && containsPdfRect(rects.get(j), rect)) {
                    rects.remove(i);
                    break;
                }
            }
        }
    }

    private static boolean containsPdfRect(@NonNull RectF outer, @NonNull RectF inner) {
        return outer.left <= inner.left && outer.right >= inner.right
            && outer.top >= inner.top && outer.bottom <= inner.bottom;
    }
}
