// Stand-in for the native PDF core: a store of trusted certificates, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeKeystore {
    @NonNull final ArrayList<NativeX509Certificate> certificates = new ArrayList<>();

    NativeKeystore() {
    }

    /** An empty key store. */
    @NonNull
    public static NativeKeystore create() {
        return new NativeKeystore();
    }

    public synchronized void addCertificates(@NonNull ArrayList<NativeX509Certificate> certificates) {
        this.certificates.addAll(certificates);
    }
}
