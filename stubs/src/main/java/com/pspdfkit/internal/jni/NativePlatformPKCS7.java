// Stand-in for the native PDF core: PKCS#7 signature data, encoded as a detached CMS SignedData.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public final class NativePlatformPKCS7 {
    @NonNull private final byte[] data;

    private NativePlatformPKCS7(@NonNull byte[] data) {
        this.data = data;
    }

    /**
     * Signs the signed attributes over the digest with the private key and packs the signature and
     * the certificates (the first one is the signer's) into a CMS container.
     */
    @NonNull
    public static NativePlatformPKCS7 create(@NonNull NativeFilterSubtype filterSubtype, @NonNull byte[] digest,
            @NonNull NativePrivateKey privateKey, @NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeHashAlgorithm hashAlgorithm, @NonNull NativeEncryptionAlgorithm encryptionAlgorithm) {
        if (certificates.isEmpty()) throw new IllegalArgumentException("A PKCS#7 signature needs the signer's certificate.");
        String hashName = NativeDocumentSigner.hashName(hashAlgorithm);
        try {
            byte[] signedAttributes = NativeDocumentSigner.signedAttributes(digest, certificates.get(0).certificate, hashName);
            byte[] signature = NativeDocumentSigner.signData(signedAttributes, privateKey, hashAlgorithm);
            return new NativePlatformPKCS7(NativeDocumentSigner.cms(signedAttributes, signature, certificates, hashName, null));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Can't build the PKCS#7 signature: " + e.getMessage(), e);
        }
    }

    @NonNull
    public byte[] data() {
        return data.clone();
    }
}
