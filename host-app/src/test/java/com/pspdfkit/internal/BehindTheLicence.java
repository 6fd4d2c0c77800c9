package com.pspdfkit.internal;

import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.Features;

/** Host tests of licensed jobs begin behind the licence check: their own features allow everything. */
public final class BehindTheLicence {
    private BehindTheLicence() {
    }

    public static void enter() {
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                return true;
            }
        };
    }

    public static void leave() {
        Modules.features = null;
    }
}
