// Stand-in for the native PDF core: what validating a digital signature found.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public final class NativeSignatureValidationResult {
    @NonNull private final NativeSignatureValidationStatus status;
    @Nullable private final String signerName;
    @Nullable private final Date signingDate;

    NativeSignatureValidationResult(@NonNull NativeSignatureValidationStatus status, @Nullable String signerName, @Nullable Date signingDate) {
        this.status = status;
        this.signerName = signerName;
        this.signingDate = signingDate;
    }

    @NonNull
    public NativeSignatureValidationStatus getStatus() {
        return status;
    }

    /** The name in the signature, else the common name of the signer's certificate. */
    @Nullable
    public String getSignerName() {
        return signerName;
    }

    /** The signing time the signature states. */
    @Nullable
    public Date getSigningDate() {
        return signingDate;
    }
}
