// Stand-in for the native PDF core: the store of per-document data.
package com.pspdfkit.internal.jni;

public final class NativeDocumentDataStore {
}
