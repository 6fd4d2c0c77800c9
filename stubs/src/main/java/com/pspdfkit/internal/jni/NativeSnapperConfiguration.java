// Stand-in for the native PDF core: how far snapping reaches and to what.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.util.EnumSet;

public final class NativeSnapperConfiguration {
    final Size mThreshold;
    final EnumSet<NativeSnapPointType> mSnapPointTypes;

    public NativeSnapperConfiguration(@NonNull Size threshold, @NonNull EnumSet<NativeSnapPointType> snapPointTypes) {
        this.mThreshold = threshold;
        this.mSnapPointTypes = snapPointTypes;
    }

    public @NonNull Size getThreshold() {
        return mThreshold;
    }

    public @NonNull EnumSet<NativeSnapPointType> getSnapPointTypes() {
        return mSnapPointTypes;
    }
}
