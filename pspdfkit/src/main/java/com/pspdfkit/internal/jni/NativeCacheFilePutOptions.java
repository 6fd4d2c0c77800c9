/*
 * Immutable value carrying one option for native cache puts: whether the file may be moved. It
 * offers a getter and a readable string form.
 */
package com.pspdfkit.internal.jni;

/**
 * helper struct for cache configuration
 */
@SuppressWarnings("unused")
public final class NativeCacheFilePutOptions {
    
    final boolean mCanMoveFile;
    
    public NativeCacheFilePutOptions(
            boolean canMoveFile) {
        mCanMoveFile = canMoveFile;
    }

    public boolean getCanMoveFile() {
        return mCanMoveFile;
    }
    
    @Override
    public String toString() {
        return "NativeCacheFilePutOptions{" +
                "mCanMoveFile=" + mCanMoveFile +
                '}';
    }

}
