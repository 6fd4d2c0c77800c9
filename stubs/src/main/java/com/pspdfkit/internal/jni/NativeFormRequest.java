// Stand-in for the native PDF core: form submission data.
package com.pspdfkit.internal.jni;

public final class NativeFormRequest {
}
