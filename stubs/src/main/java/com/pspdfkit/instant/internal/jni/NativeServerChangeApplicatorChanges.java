// Stand-in for the native PDF core: pages changed by applied server changes.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.Nullable;

import java.util.HashSet;

public final class NativeServerChangeApplicatorChanges {
    final HashSet<Integer> mInvalidatedPages;

    public NativeServerChangeApplicatorChanges(@Nullable HashSet<Integer> invalidatedPages) {
        this.mInvalidatedPages = invalidatedPages;
    }

    public @Nullable HashSet<Integer> getInvalidatedPages() {
        return mInvalidatedPages;
    }
}
