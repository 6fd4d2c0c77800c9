// Stand-in for the native PDF core: builds PKCS#7 (CMS) signature containers.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public final class NativePKCS7Creator {
    private NativePKCS7Creator() {
    }

    /**
     * Packs the signature value made over dataToSign (the DER signed attributes) with the
     * certificates, the first one the signer's, and the time stamp token if given.
     */
    @NonNull
    public static NativeDigitalSignatureBinaryResult createSignature(@NonNull NativeDigitalSignatureType type,
            @NonNull byte[] signedData, @NonNull byte[] dataToSign, @NonNull ArrayList<NativeX509Certificate> certificates,
            @Nullable byte[] timestampToken, @NonNull NativeHashAlgorithm hashAlgorithm) {
        if (certificates.isEmpty()) {
            return new NativeDigitalSignatureBinaryResult(true, new NativeDigitalSignatureError("A signature container needs the signer's certificate."), null);
        }
        try {
            return new NativeDigitalSignatureBinaryResult(false, null, NativeDocumentSigner.cms(dataToSign, signedData, certificates,
                    NativeDocumentSigner.hashName(hashAlgorithm), timestampToken));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return new NativeDigitalSignatureBinaryResult(true, new NativeDigitalSignatureError("Can't build the signature container: " + e.getMessage()), null);
        }
    }
}
