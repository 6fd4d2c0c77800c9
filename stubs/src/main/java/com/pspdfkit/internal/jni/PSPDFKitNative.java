// Stand-in for the native PDF core: facts about the device the core runs on.
package com.pspdfkit.internal.jni;

public final class PSPDFKitNative {
    private PSPDFKitNative() {
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
