// Stand-in for the native PDF core: one source of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import java.nio.file.Files;

import androidx.annotation.NonNull;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class NativeDocumentProvider {
    /** The parsed PDF; PDFBox documents are not thread-safe, so every use locks on it. */
    @NonNull final PDDocument pdf;

    /** XMP records set on this source, by namespace and key (kept in memory). */
    @NonNull final HashMap<String, NativeXMPMetadataRecord> xmp = new HashMap<>();

    /** Counts the changes of page content (content editing), so page texts read before are read again. */
    int contentVersion;

    /** Where the PDF was read from. */
    @NonNull final NativeDataDescriptor source;

    NativeDocumentProvider(@NonNull NativeDataDescriptor source) throws IOException {
        this.source = source;
        pdf = Loader.loadPDF(read(), source.getPassword());
    }

    /** The bytes of the source as they are now in its file or data provider. */
    @NonNull
    byte[] read() throws IOException {
        if (source.getFilePath() != null) {
            return Files.readAllBytes(new File(source.getFilePath()).toPath());
        } else if (source.getDataProvider() != null) {
            NativeDataProvider dataProvider = source.getDataProvider();
            return dataProvider.read(dataProvider.getSize(), 0);
        }
        throw new IOException("A document source needs a file path or a data provider.");
    }
}
