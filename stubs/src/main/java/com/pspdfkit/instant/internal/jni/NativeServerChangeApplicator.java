// Stand-in for the native PDF core: applies the changes a sync received from the server.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

import java.util.HashSet;

public final class NativeServerChangeApplicator {
    @NonNull private final HashSet<Integer> changedPages;

    NativeServerChangeApplicator(@NonNull HashSet<Integer> changedPages) {
        this.changedPages = changedPages;
    }

    /** Returns the pages whose annotations the received changes touched. */
    @NonNull
    public NativeServerChangeApplicatorChanges apply() {
        return new NativeServerChangeApplicatorChanges(new HashSet<>(changedPages));
    }
}
