/*
 * Holds one blend mode, set once in the constructor and exposed through a getter and through
 * toString.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeGraphicsState
{
    final NativeBlendMode mBlendMode;

    public NativeGraphicsState(@NonNull NativeBlendMode blendMode)
    {
        this.mBlendMode = blendMode;
    }

    public @NonNull NativeBlendMode getBlendMode()
    {
        return mBlendMode;
    }

    @Override
    public String toString()
    {
        return "NativeGraphicsState{" +
                "mBlendMode=" + mBlendMode +
                "}";
    }
}
