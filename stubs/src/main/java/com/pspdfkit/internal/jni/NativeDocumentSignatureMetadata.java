// Stand-in for the native PDF core: signer name, reason and location.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDocumentSignatureMetadata {
    final String mSignerName;
    final String mSignatureReason;
    final String mSignatureLocation;

    public NativeDocumentSignatureMetadata(@Nullable String signerName, @Nullable String signatureReason, @Nullable String signatureLocation) {
        this.mSignerName = signerName;
        this.mSignatureReason = signatureReason;
        this.mSignatureLocation = signatureLocation;
    }

    public @Nullable String getSignerName() {
        return mSignerName;
    }

    public @Nullable String getSignatureReason() {
        return mSignatureReason;
    }

    public @Nullable String getSignatureLocation() {
        return mSignatureLocation;
    }
}
