// Stand-in for the native PDF core: signs data for the signer; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeDocumentSignerDelegate {
    public abstract void signData(@NonNull byte[] dataToSign, @NonNull NativeHashAlgorithm hashAlgorithm, @NonNull NativeAsyncSignatureCallback completion);
}
