// Stand-in for the native PDF core: review states of an annotation author (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeAuthorState {
    NONE,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
