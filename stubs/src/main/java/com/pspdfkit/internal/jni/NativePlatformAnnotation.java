// Stand-in for the native PDF core: the SDK object attached to an annotation.
package com.pspdfkit.internal.jni;

public abstract class NativePlatformAnnotation {
    public abstract void flushProperties();
}
