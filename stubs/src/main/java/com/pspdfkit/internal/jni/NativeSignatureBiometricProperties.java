// Stand-in for the native PDF core: biometric data of a drawn signature.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativeSignatureBiometricProperties {
    final ArrayList<Float> mPressurePoints;
    final ArrayList<Float> mTimePoints;
    final Float mTouchRadius;
    final NativeSignatureInputMethod mInputMethod;

    public NativeSignatureBiometricProperties(@Nullable ArrayList<Float> pressurePoints, @Nullable ArrayList<Float> timePoints, @Nullable Float touchRadius, @Nullable NativeSignatureInputMethod inputMethod) {
        this.mPressurePoints = pressurePoints;
        this.mTimePoints = timePoints;
        this.mTouchRadius = touchRadius;
        this.mInputMethod = inputMethod;
    }

    public @Nullable ArrayList<Float> getPressurePoints() {
        return mPressurePoints;
    }

    public @Nullable ArrayList<Float> getTimePoints() {
        return mTimePoints;
    }

    public @Nullable Float getTouchRadius() {
        return mTouchRadius;
    }

    public @Nullable NativeSignatureInputMethod getInputMethod() {
        return mInputMethod;
    }
}
