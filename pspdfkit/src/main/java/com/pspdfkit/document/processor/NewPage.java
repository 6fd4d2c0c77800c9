package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeNewPageConfiguration;

/**
 * A page to be added to a document by the processor.
 */
public final class NewPage {

    @NonNull private final NativeNewPageConfiguration nativeNewPageConfiguration;

    NewPage(@NonNull NativeNewPageConfiguration nativeNewPageConfiguration) {
        this.nativeNewPageConfiguration = nativeNewPageConfiguration;
    }

    @NonNull
    public NativeNewPageConfiguration getNativeNewPageConfiguration() {
        return nativeNewPageConfiguration;
    }
}
