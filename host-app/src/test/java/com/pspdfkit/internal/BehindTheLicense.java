package com.pspdfkit.internal;

import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability;
import com.pspdfkit.internal.utilities.Features;

/** Host tests of licensed jobs begin behind the license check: their own features allow everything. */
public final class BehindTheLicense {
    private BehindTheLicense() {
    }

    public static void enter() {
        enter(NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES);
    }

    /** Allows every feature, and of the signature features those given. */
    public static void enter(NativeSignatureFeatureAvailability signatures) {
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                return true;
            }

            @Override
            public NativeSignatureFeatureAvailability getElectronicSignatureFeatureAvailability() {
                return signatures;
            }
        };
    }

    public static void leave() {
        Modules.features = null;
    }
}
