// Stand-in for the native PDF core: the time stamp of a signature.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.Date;

public final class NativeTimestampInformation {
    final NativeX509Certificate mSigningCertificate;
    final Date mTrustedDate;

    public NativeTimestampInformation(@NonNull NativeX509Certificate signingCertificate, @NonNull Date trustedDate) {
        this.mSigningCertificate = signingCertificate;
        this.mTrustedDate = trustedDate;
    }

    public @NonNull NativeX509Certificate getSigningCertificate() {
        return mSigningCertificate;
    }

    public @NonNull Date getTrustedDate() {
        return mTrustedDate;
    }
}
