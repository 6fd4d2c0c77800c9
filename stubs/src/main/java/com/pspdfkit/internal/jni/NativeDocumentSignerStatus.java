// Stand-in for the native PDF core: outcome of a signing call (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeDocumentSignerStatus {
    SIGNED,
    FAILED
}
