// Stand-in for the native PDF core: the parameters of a digital signature to create.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeDigitalSignatureMetadata {
    @Nullable private NativeSignatureAppearance appearance;
    @Nullable Integer estimatedSize;
    @Nullable NativeHashAlgorithm hashAlgorithm;
    @Nullable String reason;
    @Nullable String location;
    @Nullable private NativeSignatureBiometricProperties biometricProperties;
    @NonNull private NativeDigitalSignatureType type = NativeDigitalSignatureType.CADES;
    @Nullable private NativeKeystore trustedKeyStore;
    @Nullable private String httpRevocationResponses;

    private NativeDigitalSignatureMetadata() {
    }

    @NonNull
    public static NativeDigitalSignatureMetadata create() {
        return new NativeDigitalSignatureMetadata();
    }

    public void setAppearance(@Nullable NativeSignatureAppearance appearance) {
        this.appearance = appearance;
    }

    public void setEstimatedSize(@Nullable Integer estimatedSize) {
        this.estimatedSize = estimatedSize;
    }

    public void setHashAlgorithm(@Nullable NativeHashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setReason(@Nullable String reason) {
        this.reason = reason;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    public void setBiometricProperties(@Nullable NativeSignatureBiometricProperties biometricProperties) {
        this.biometricProperties = biometricProperties;
    }

    @NonNull
    public NativeDigitalSignatureType getType() {
        return type;
    }

    public void setType(@NonNull NativeDigitalSignatureType type) {
        this.type = type;
    }

    /** Unannotated: callers set it before they use it. */
    public NativeKeystore getTrustedKeyStore() {
        return trustedKeyStore;
    }

    public void setTrustedKeyStore(@Nullable NativeKeystore trustedKeyStore) {
        this.trustedKeyStore = trustedKeyStore;
    }

    @Nullable
    public String getHttpRevocationResponses() {
        return httpRevocationResponses;
    }

    public void setHttpRevocationResponses(@Nullable String httpRevocationResponses) {
        this.httpRevocationResponses = httpRevocationResponses;
    }
}
