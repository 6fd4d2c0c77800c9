// Stand-in for the native PDF core: kinds of sync requests.
package com.pspdfkit.instant.internal.jni;

public enum NativeSyncRequestType {
    LISTEN_FOR_CHANGES
}
