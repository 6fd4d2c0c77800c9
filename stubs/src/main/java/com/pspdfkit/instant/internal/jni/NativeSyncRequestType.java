// Stand-in for the native PDF core: kinds of sync requests.
package com.pspdfkit.instant.internal.jni;

public enum NativeSyncRequestType {
    FETCH_CHANGES,
    PUSH_CHANGES,
    LISTEN_FOR_CHANGES
}
