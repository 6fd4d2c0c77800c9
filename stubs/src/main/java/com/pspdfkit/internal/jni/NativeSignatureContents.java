// Stand-in for the native PDF core: signs the data of a prepared signature field; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeSignatureContents {
    public abstract @NonNull byte[] signData(@NonNull byte[] dataToSign);
}
