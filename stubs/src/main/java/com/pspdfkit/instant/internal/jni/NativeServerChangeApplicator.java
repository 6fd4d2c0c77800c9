// Stand-in for the native PDF core: applies the changes of a sync: pushes the layer's local changes to
// the server, then applies the ones received from it.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

public final class NativeServerChangeApplicator {
    @NonNull private final NativeServerDocumentLayer layer;

    NativeServerChangeApplicator(@NonNull NativeServerDocumentLayer layer) {
        this.layer = layer;
    }

    /** Returns the pages whose annotations the received changes touched. */
    @NonNull
    public NativeServerChangeApplicatorChanges apply() {
        return new NativeServerChangeApplicatorChanges(layer.exchangeChanges());
    }
}
