// Stand-in for the native PDF core: thread priorities (no priority is named by the SDK's calls).
package com.pspdfkit.internal.jni;

public enum NativeThreadPriority {
}
