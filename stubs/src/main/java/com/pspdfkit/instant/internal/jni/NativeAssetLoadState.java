// Stand-in for the native PDF core: where the data of a synced asset is.
package com.pspdfkit.instant.internal.jni;

public enum NativeAssetLoadState {
    LOCAL_ONLY,
    UPLOADING,
    REMOTE_ONLY,
    DOWNLOADING,
    LOADED
}
