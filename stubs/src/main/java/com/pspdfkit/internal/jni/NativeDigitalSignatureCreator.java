// Stand-in for the native PDF core: creates digital signatures in PDF files; not available here, every step reports an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeDigitalSignatureCreator {
    @NonNull private final ArrayList<NativeX509Certificate> certificates;
    @NonNull private final NativeDigitalSignatureMetadata metadata;

    private NativeDigitalSignatureCreator(@NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDigitalSignatureMetadata metadata) {
        this.certificates = certificates;
        this.metadata = metadata;
    }

    @NonNull
    public static NativeDigitalSignatureCreatorResult create(@NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDigitalSignatureMetadata metadata) {
        return new NativeDigitalSignatureCreatorResult(false, null, new NativeDigitalSignatureCreator(certificates, metadata));
    }

    @NonNull
    public NativeDigitalSignatureResult prepareSignature(@NonNull NativeFormField formField,
            @NonNull NativeDataProvider dataProvider) {
        return new NativeDigitalSignatureResult(true, new NativeDigitalSignatureError(NativeDocumentSigner.NO_PDF_SIGNING));
    }

    @NonNull
    public NativeDataToSignResult getDataToSign(@NonNull String formFieldName, @NonNull NativeDataProvider dataProvider) {
        return new NativeDataToSignResult(true, new NativeDigitalSignatureError(NativeDocumentSigner.NO_PDF_SIGNING), null);
    }

    @NonNull
    public NativeDigitalSignatureResult finishSignature(@NonNull String formFieldName, @NonNull byte[] signature,
            @NonNull NativeDataProvider dataProvider) {
        return new NativeDigitalSignatureResult(true, new NativeDigitalSignatureError(NativeDocumentSigner.NO_PDF_SIGNING));
    }
}
