// Stand-in for the native PDF core: what a sync is asked to do.
package com.pspdfkit.instant.internal.jni;

public enum NativeSyncRequestHint {
    FETCH_UPDATES,
    LISTEN_FOR_UPDATES,
    PUSH_CHANGES
}
