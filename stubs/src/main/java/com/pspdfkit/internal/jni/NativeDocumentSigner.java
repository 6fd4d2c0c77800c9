// Stand-in for the native PDF core: signs data with the Java platform; embedding signatures in PDF files is not available here.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.ArrayList;

public final class NativeDocumentSigner {
    static final String NO_PDF_SIGNING = "Embedding a digital signature in a PDF file is not available.";

    @Nullable private NativeFilterSubtype subfilter;
    @Nullable private NativeDocumentSignerDataSource dataSource;

    private NativeDocumentSigner() {
    }

    @NonNull
    public static NativeDocumentSigner create() {
        return new NativeDocumentSigner();
    }

    /** Signs the data with the key, e.g. SHA256withRSA for SHA256 and an RSA key. */
    @NonNull
    public static byte[] signData(@NonNull byte[] data, @NonNull NativePrivateKey privateKey,
            @NonNull NativeHashAlgorithm hashAlgorithm) {
        String hash = hashAlgorithm == NativeHashAlgorithm.SHA160 ? "SHA1" : hashAlgorithm.name();
        String encryption = privateKey.encryptionAlgorithm().name();
        try {
            Signature signature = Signature.getInstance(hash + "with" + encryption);
            signature.initSign(privateKey.key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Can't sign with " + hash + " and " + encryption, e);
        }
    }

    public void setSubfilter(@NonNull NativeFilterSubtype subfilter) {
        this.subfilter = subfilter;
    }

    public void setDataSource(@Nullable NativeDocumentSignerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Ends at once with FAILED through the callback. */
    public void signFormElementAsync(@NonNull NativeFormField formField, @NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDataSink destination, @Nullable NativeDocumentSignatureMetadata metadata,
            @NonNull NativeDocumentSignerDelegate delegate, @NonNull NativeDocumentSignerCallback callback) {
        callback.complete(NativeDocumentSignerStatus.FAILED, null, NO_PDF_SIGNING, null);
    }

    /** Ends at once with FAILED through the callback. */
    public void prepareFormFieldToBeSigned(@NonNull NativeFormField formField, @NonNull NativeSignatureContents contents,
            @NonNull NativeDataSink destination, @Nullable NativeDocumentSignatureMetadata metadata,
            @NonNull NativeDocumentSignerCallback callback) {
        callback.complete(NativeDocumentSignerStatus.FAILED, null, NO_PDF_SIGNING, null);
    }

    /** Ends at once with FAILED through the callback. */
    public void embedSignatureContentsInFormField(@NonNull NativeFormField formField,
            @NonNull NativeSignatureContents contents, @NonNull NativeDataSink destination,
            @NonNull NativeDocumentSignerCallback callback) {
        callback.complete(NativeDocumentSignerStatus.FAILED, null, NO_PDF_SIGNING, null);
    }
}
