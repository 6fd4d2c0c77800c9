package com.pspdfkit.internal.views.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * A rectangle together with the amounts its edges are moved by. The edges of the moved rectangle
 * are the rectangle's edges plus the offsets of the same side. Both rectangles are kept, not
 * copied, so changes to the offsets are seen by their owner.
 */
class RectWithOffset {

    @NonNull private final RectF rect;
    @NonNull private final RectF offsetRect;

    RectWithOffset(@NonNull RectF rect, @NonNull RectF offsetRect) {
        this.rect = rect;
        this.offsetRect = offsetRect;
    }

    @NonNull
    RectF getRect() {
        return rect;
    }

    @NonNull
    RectF getOffsetRect() {
        return offsetRect;
    }

    float left() {
        return rect.left + offsetRect.left;
    }

    float top() {
        return rect.top + offsetRect.top;
    }

    float right() {
        return rect.right + offsetRect.right;
    }

    float bottom() {
        return rect.bottom + offsetRect.bottom;
    }

    /** Width of the moved rectangle, whichever way its edges are ordered. */
    float width() {
        return Math.abs(right() - left());
    }

    /** Height of the moved rectangle; page coordinates have the top above the bottom. */
    float height() {
        return Math.abs(top() - bottom());
    }
}
