// Stand-in for the native PDF core: told when a signing call ends; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public abstract class NativeDocumentSignerCallback {
    public abstract void complete(@NonNull NativeDocumentSignerStatus status, @Nullable NativeDataSink signedDocument, @Nullable String error, @Nullable ArrayList<Long> negatedBytes);
}
