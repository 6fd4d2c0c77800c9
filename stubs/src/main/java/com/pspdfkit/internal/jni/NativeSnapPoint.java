// Stand-in for the native PDF core: a point snapped to.
package com.pspdfkit.internal.jni;

import android.graphics.PointF;

import androidx.annotation.NonNull;

public final class NativeSnapPoint {
    final PointF mPoint;
    final NativeSnapPointType mType;

    public NativeSnapPoint(@NonNull PointF point, @NonNull NativeSnapPointType type) {
        this.mPoint = point;
        this.mType = type;
    }

    public @NonNull PointF getPoint() {
        return mPoint;
    }

    public @NonNull NativeSnapPointType getType() {
        return mType;
    }
}
