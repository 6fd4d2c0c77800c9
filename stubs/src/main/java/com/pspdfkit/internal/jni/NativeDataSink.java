// Stand-in for the native PDF core: where written data goes; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeDataSink {
    public abstract boolean writeData(@NonNull byte[] data);

    public abstract boolean finish();
}
