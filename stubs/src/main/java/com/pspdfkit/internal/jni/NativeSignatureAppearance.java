// Stand-in for the native PDF core: how a digital signature looks on its page.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeSignatureAppearance {
    @NonNull final NativeSignatureAppearanceMode mode;
    boolean reuseExistingSignatureAppearanceStream;
    boolean showSignatureLocation;
    boolean showSignatureReason;
    boolean showSignDate;
    boolean showSignerName;
    boolean showWatermark;
    boolean showDateTimezone;
    @Nullable NativeAnnotationAppearanceStream signatureGraphic;
    @Nullable NativeAnnotationAppearanceStream signatureWatermark;

    private NativeSignatureAppearance(@NonNull NativeSignatureAppearanceMode mode) {
        this.mode = mode;
    }

    @NonNull
    public static NativeSignatureAppearance create(@NonNull NativeSignatureAppearanceMode mode) {
        return new NativeSignatureAppearance(mode);
    }

    public void setReuseExistingSignatureAppearanceStream(boolean reuse) {
        reuseExistingSignatureAppearanceStream = reuse;
    }

    public void setShowSignatureLocation(boolean show) {
        showSignatureLocation = show;
    }

    public void setShowSignatureReason(boolean show) {
        showSignatureReason = show;
    }

    public void setShowSignDate(boolean show) {
        showSignDate = show;
    }

    public void setShowSignerName(boolean show) {
        showSignerName = show;
    }

    public void setShowWatermark(boolean show) {
        showWatermark = show;
    }

    public void setShowDateTimezone(boolean show) {
        showDateTimezone = show;
    }

    public void setSignatureGraphic(@Nullable NativeAnnotationAppearanceStream graphic) {
        signatureGraphic = graphic;
    }

    public void setSignatureWatermark(@Nullable NativeAnnotationAppearanceStream watermark) {
        signatureWatermark = watermark;
    }
}
