// Stand-in for the native PDF core: colours used when rendering form fields.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeFormRenderingConfig {
    final Integer mFormHighlightColor;
    final Integer mFormRequiredFieldBorderColor;
    final Integer mSignHereOverlayBackgroundColor;
    final Integer mFormItemHighlightColor;
    final boolean mShowSignHereOverlay;

    public NativeFormRenderingConfig(@Nullable Integer formHighlightColor, @Nullable Integer formRequiredFieldBorderColor, @Nullable Integer signHereOverlayBackgroundColor, @Nullable Integer formItemHighlightColor, boolean showSignHereOverlay) {
        this.mFormHighlightColor = formHighlightColor;
        this.mFormRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.mSignHereOverlayBackgroundColor = signHereOverlayBackgroundColor;
        this.mFormItemHighlightColor = formItemHighlightColor;
        this.mShowSignHereOverlay = showSignHereOverlay;
    }

    public @Nullable Integer getFormHighlightColor() {
        return mFormHighlightColor;
    }

    public @Nullable Integer getFormRequiredFieldBorderColor() {
        return mFormRequiredFieldBorderColor;
    }

    public @Nullable Integer getSignHereOverlayBackgroundColor() {
        return mSignHereOverlayBackgroundColor;
    }

    public @Nullable Integer getFormItemHighlightColor() {
        return mFormItemHighlightColor;
    }

    public boolean getShowSignHereOverlay() {
        return mShowSignHereOverlay;
    }
}
