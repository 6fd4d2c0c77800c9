// Stand-in for the native PDF core: PKCS#7 signature data; encoding it is not available here.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativePlatformPKCS7 {
    private NativePlatformPKCS7() {
    }

    @NonNull
    public static NativePlatformPKCS7 create(@NonNull NativeFilterSubtype filterSubtype, @NonNull byte[] digest,
            @NonNull NativePrivateKey privateKey, @NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeHashAlgorithm hashAlgorithm, @NonNull NativeEncryptionAlgorithm encryptionAlgorithm) {
        return new NativePlatformPKCS7();
    }

    /** Always throws: there is no PKCS#7 encoder behind this stand-in. */
    @NonNull
    public byte[] data() {
        throw new UnsupportedOperationException("Encoding PKCS#7 signature data is not available.");
    }
}
