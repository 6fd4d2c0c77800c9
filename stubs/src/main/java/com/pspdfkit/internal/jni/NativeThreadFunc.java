// Stand-in for the native PDF core: the body of a thread the core asks for.
package com.pspdfkit.internal.jni;

public abstract class NativeThreadFunc {
    public abstract void runThread();
}
