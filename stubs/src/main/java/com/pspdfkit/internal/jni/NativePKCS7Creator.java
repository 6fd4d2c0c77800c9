// Stand-in for the native PDF core: builds PKCS#7 signature containers; not available here, it reports an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativePKCS7Creator {
    private NativePKCS7Creator() {
    }

    @NonNull
    public static NativeDigitalSignatureBinaryResult createSignature(@NonNull NativeDigitalSignatureType type,
            @NonNull byte[] signedData, @NonNull byte[] dataToSign, @NonNull ArrayList<NativeX509Certificate> certificates,
            @Nullable byte[] timestampToken, @NonNull NativeHashAlgorithm hashAlgorithm) {
        return new NativeDigitalSignatureBinaryResult(true,
                new NativeDigitalSignatureError("Building a PKCS#7 signature container is not available."), null);
    }
}
