// Stand-in for the native PDF core: outcome of a page render.
package com.pspdfkit.internal.jni;

public final class NativeRenderResult {
}
