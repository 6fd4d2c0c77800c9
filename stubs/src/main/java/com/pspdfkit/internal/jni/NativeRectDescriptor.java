// Stand-in for the native PDF core: a text rect and the range of text it covers.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

public final class NativeRectDescriptor {
    final RectF mRect;
    final Range mRange;

    public NativeRectDescriptor(@NonNull RectF rect, @NonNull Range range) {
        this.mRect = rect;
        this.mRange = range;
    }

    public @NonNull RectF getRect() {
        return mRect;
    }

    public @NonNull Range getRange() {
        return mRange;
    }
}
