// Stand-in for the native PDF core: told about the progress of a reflow job; the SDK implements it.
package com.pspdfkit.internal.jni;

public abstract class NativeReflowProcessorDelegate {
    public abstract void progress(int currentPage, int totalPages);

    public abstract boolean isCanceled();
}
