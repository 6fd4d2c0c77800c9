// Stand-in for the native PDF core: adds long-term validation data to signatures; not available here, it reports an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeLongTermValidationManager {
    private NativeLongTermValidationManager() {
    }

    @NonNull
    public static NativeDigitalSignatureResult addLtvInformation(@NonNull NativeDocumentProvider documentProvider,
            @NonNull String signatureFormFieldName, @NonNull String revocationResponses, @NonNull NativeKeystore trustedKeyStore) {
        return new NativeDigitalSignatureResult(true,
                new NativeDigitalSignatureError("Adding long-term validation data to a PDF file is not available."));
    }
}
