package com.pspdfkit.document.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file embedded in a PDF, either in the document's file list or in a file annotation.
 */
public final class EmbeddedFile {

    private static final int CHUNK_SIZE = 64 * 1024;

    @NonNull private final String fileName;
    @Nullable private final String description;
    @NonNull private final DataProvider fileData;

    public EmbeddedFile(@NonNull String fileName, @Nullable String description, @NonNull DataProvider fileData) {
        this.fileName = fileName;
        this.description = description;
        this.fileData = fileData;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /** Size in bytes, or {@link DataProvider#FILE_SIZE_UNKNOWN}. */
    public long getFileSize() {
        return fileData.getSize();
    }

    /** Writes the file's bytes to {@code outputStream} (which stays open). */
    public void writeToStream(@NonNull OutputStream outputStream) throws IOException {
        long offset = 0;
        while (true) {
            final byte[] chunk = fileData.read(CHUNK_SIZE, offset);
            if (chunk.length == 0) break;
            outputStream.write(chunk);
            offset += chunk.length;
        }
    }
}
