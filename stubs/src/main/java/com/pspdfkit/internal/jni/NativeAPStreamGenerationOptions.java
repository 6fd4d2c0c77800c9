// Stand-in for the native PDF core: appearance stream generation options (mapped by ordinal; no option is named by the SDK's calls).
package com.pspdfkit.internal.jni;

public enum NativeAPStreamGenerationOptions {
}
