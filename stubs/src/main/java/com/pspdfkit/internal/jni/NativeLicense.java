// Stand-in for the native PDF core: the license; there is none, so every feature is refused.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.EnumSet;

public final class NativeLicense {
    private static final NativeLicense NONE = new NativeLicense();

    private NativeLicense() {
    }

    @NonNull
    public static NativeLicense license() {
        return NONE;
    }

    /** The license holds no feature. */
    @NonNull
    public static String rawJsonString() {
        return "{}";
    }

    public boolean supportsFeatures(@NonNull EnumSet<NativeLicenseFeatures> features) {
        return false;
    }

    @NonNull
    public NativeSignatureFeatureAvailability signatureFeatureAvailability() {
        return NativeSignatureFeatureAvailability.NONE;
    }
}
