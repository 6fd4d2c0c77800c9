// Stand-in for the native PDF core: one document editing change.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeEditingChange {
    final NativeEditingOperation mOperation;
    final int mAffectedPageIndex;
    final int mPageIndexDestination;
    final int mPageReferenceSourceIndex;

    public NativeEditingChange(@NonNull NativeEditingOperation operation, int affectedPageIndex, int pageIndexDestination, int pageReferenceSourceIndex) {
        this.mOperation = operation;
        this.mAffectedPageIndex = affectedPageIndex;
        this.mPageIndexDestination = pageIndexDestination;
        this.mPageReferenceSourceIndex = pageReferenceSourceIndex;
    }

    public @NonNull NativeEditingOperation getOperation() {
        return mOperation;
    }

    public int getAffectedPageIndex() {
        return mAffectedPageIndex;
    }

    public int getPageIndexDestination() {
        return mPageIndexDestination;
    }

    public int getPageReferenceSourceIndex() {
        return mPageReferenceSourceIndex;
    }
}
