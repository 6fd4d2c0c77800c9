// Stand-in for the native PDF core: signature appearance modes.
package com.pspdfkit.internal.jni;

public enum NativeSignatureAppearanceMode {
    SIGNATURE_AND_DESCRIPTION,
    SIGNATURE_ONLY,
    DESCRIPTION_ONLY
}
