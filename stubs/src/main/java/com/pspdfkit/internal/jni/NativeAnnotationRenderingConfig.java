// Stand-in for the native PDF core: options for rendering one annotation.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeAnnotationRenderingConfig {
    final NativeFormRenderingConfig mFormRenderingConfig;
    final boolean mGrayscale;
    final boolean mInvertColors;
    final boolean mPremultiplyAlpha;
    final boolean mReverseByteOrder;
    final boolean mRenderAppearanceOnly;
    final boolean mDrawRedactAsRedacted;

    public NativeAnnotationRenderingConfig(@NonNull NativeFormRenderingConfig formRenderingConfig, boolean grayscale, boolean invertColors, boolean premultiplyAlpha, boolean reverseByteOrder, boolean renderAppearanceOnly, boolean drawRedactAsRedacted) {
        this.mFormRenderingConfig = formRenderingConfig;
        this.mGrayscale = grayscale;
        this.mInvertColors = invertColors;
        this.mPremultiplyAlpha = premultiplyAlpha;
        this.mReverseByteOrder = reverseByteOrder;
        this.mRenderAppearanceOnly = renderAppearanceOnly;
        this.mDrawRedactAsRedacted = drawRedactAsRedacted;
    }

    public @NonNull NativeFormRenderingConfig getFormRenderingConfig() {
        return mFormRenderingConfig;
    }

    public boolean getGrayscale() {
        return mGrayscale;
    }

    public boolean getInvertColors() {
        return mInvertColors;
    }

    public boolean getPremultiplyAlpha() {
        return mPremultiplyAlpha;
    }

    public boolean getReverseByteOrder() {
        return mReverseByteOrder;
    }

    public boolean getRenderAppearanceOnly() {
        return mRenderAppearanceOnly;
    }

    public boolean getDrawRedactAsRedacted() {
        return mDrawRedactAsRedacted;
    }
}
