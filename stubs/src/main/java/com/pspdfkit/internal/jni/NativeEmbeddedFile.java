// Stand-in for the native PDF core: a file embedded in a document source, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeEmbeddedFile {
    @NonNull private final String fileName;
    @Nullable private final String description;
    @NonNull private final byte[] data;

    NativeEmbeddedFile(@NonNull String fileName, @Nullable String description, @NonNull byte[] data) {
        this.fileName = fileName;
        this.description = description;
        this.data = data;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }
}
