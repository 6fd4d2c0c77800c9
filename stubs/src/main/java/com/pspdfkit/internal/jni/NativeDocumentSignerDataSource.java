// Stand-in for the native PDF core: per-field signing settings, supplied by the SDK.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NativeDocumentSignerDataSource {
    public abstract @Nullable NativeSignatureAppearance signatureAppearance(@NonNull String formFieldFqn);

    public abstract @Nullable Integer signatureEstimatedSize(@NonNull String formFieldFqn);

    public abstract @Nullable NativeSignatureBiometricProperties signatureBiometricProperties(@NonNull String formFieldFqn);

    public abstract @Nullable NativeHashAlgorithm signatureHashAlgorithm(@NonNull String formFieldFqn);

    public abstract @Nullable NativeEncryptionAlgorithm signatureEncryptionAlgorithm(@NonNull String formFieldFqn);
}
