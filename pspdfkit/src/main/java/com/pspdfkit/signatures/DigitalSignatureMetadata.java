package com.pspdfkit.signatures;

import androidx.annotation.Nullable;

import com.pspdfkit.signatures.timestamp.TimestampData;

/**
 * Optional details of a digital signature: how it looks, the hash algorithm, reason, location,
 * biometric data, timestamp authority and the space reserved for it. Unset values take the
 * defaults of the signer.
 */
public final class DigitalSignatureMetadata {

    @Nullable private final SignatureAppearance signatureAppearance;
    @Nullable private final Long estimatedSize;
    @Nullable private final HashAlgorithm hashAlgorithm;
    @Nullable private final String reason;
    @Nullable private final String location;
    @Nullable private final BiometricSignatureData biometricData;
    @Nullable private final TimestampData timestampData;

    public DigitalSignatureMetadata() {
        this(null, null, null, null, null, null, null);
    }

    public DigitalSignatureMetadata(@Nullable SignatureAppearance signatureAppearance, @Nullable Long estimatedSize,
                                    @Nullable HashAlgorithm hashAlgorithm, @Nullable String reason, @Nullable String location,
                                    @Nullable BiometricSignatureData biometricData, @Nullable TimestampData timestampData) {
        this.signatureAppearance = signatureAppearance;
        this.estimatedSize = estimatedSize;
        this.hashAlgorithm = hashAlgorithm;
        this.reason = reason;
        this.location = location;
        this.biometricData = biometricData;
        this.timestampData = timestampData;
    }

    @Nullable
    public SignatureAppearance getSignatureAppearance() {
        return signatureAppearance;
    }

    /** Bytes to reserve for the signature contents. */
    @Nullable
    public Long getEstimatedSize() {
        return estimatedSize;
    }

    @Nullable
    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    @Nullable
    public BiometricSignatureData getBiometricData() {
        return biometricData;
    }

    /** The timestamp authority to timestamp the signature with, or null for none. */
    @Nullable
    public TimestampData getTimestampData() {
        return timestampData;
    }
}
