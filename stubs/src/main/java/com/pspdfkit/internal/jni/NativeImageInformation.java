// Stand-in for the native PDF core: size and placement of an annotation image.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.Size;

public final class NativeImageInformation {
    final Size mOriginalSize;
    final RectF mRect;
    final boolean mHasAlpha;

    public NativeImageInformation(@Nullable Size originalSize, @NonNull RectF rect, boolean hasAlpha) {
        this.mOriginalSize = originalSize;
        this.mRect = rect;
        this.mHasAlpha = hasAlpha;
    }

    public @Nullable Size getOriginalSize() {
        return mOriginalSize;
    }

    public @NonNull RectF getRect() {
        return mRect;
    }

    public boolean getHasAlpha() {
        return mHasAlpha;
    }
}
