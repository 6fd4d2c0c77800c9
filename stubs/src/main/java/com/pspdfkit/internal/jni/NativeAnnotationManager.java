// Stand-in for the native PDF core: the annotations of a document, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeAnnotationManager {
    NativeAnnotationManager() {
    }

    /** The properties last handed over for the annotation, or null when none were. */
    @Nullable
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return annotation.properties;
    }
}
