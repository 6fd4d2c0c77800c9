// Stand-in for the native PDF core: the bytes of a document source, supplied by the SDK.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeDataProvider {
    public abstract long getSize();

    public abstract @NonNull byte[] read(long size, long offset);

    /** Replaces the source's bytes with data; false where the source can't be written. */
    public boolean write(@NonNull byte[] data) {
        return false;
    }
}
