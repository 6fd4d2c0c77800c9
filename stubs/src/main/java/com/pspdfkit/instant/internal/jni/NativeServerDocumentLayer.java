// Stand-in for the native PDF core: a document layer synced with a server; it holds its token, no server is reached from here.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeServerDocumentLayer {
    @Nullable private NativeInstantJWT jwt;

    NativeServerDocumentLayer(@Nullable NativeInstantJWT jwt) {
        this.jwt = jwt;
    }

    @Nullable
    public synchronized NativeInstantJWT getJWT() {
        return jwt;
    }

    public synchronized void updateAuthenticationToken(@NonNull NativeInstantJWT jwt) {
        this.jwt = jwt;
    }

    /**
     * Returns the error that keeps a sync from starting, or null when it started. No server
     * transport is behind this stand-in, so a started sync reports nothing further.
     */
    @Nullable
    public NativeInstantError startSyncingWithHint(@NonNull NativeSyncRequestHint hint) {
        return null;
    }

    public void didRefreshAfterApplyingChanges(@NonNull NativeServerChangeApplicator changeApplicator,
            boolean isListeningToServerChanges) {
    }
}
