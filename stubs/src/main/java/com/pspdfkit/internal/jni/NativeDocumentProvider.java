// Stand-in for the native PDF core: one source of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import java.nio.file.Files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public final class NativeDocumentProvider {
    /** The parsed PDF; PDFBox documents are not thread-safe, so every use locks on it. */
    @NonNull final PDDocument pdf;

    /** Counts the changes of page content (content editing), so page texts read before are read again. */
    int contentVersion;

    /** The source's script engine, made with its script executor; field scripts run only once there is one. */
    @Nullable volatile DocumentScripts scripts;

    NativeDocumentProvider(@NonNull NativeDataDescriptor source) throws IOException {
        if (source.getFilePath() != null) {
            pdf = Loader.loadPDF(Files.readAllBytes(new File(source.getFilePath()).toPath()), source.getPassword());
        } else if (source.getDataProvider() != null) {
            NativeDataProvider dataProvider = source.getDataProvider();
            pdf = Loader.loadPDF(dataProvider.read(dataProvider.getSize(), 0), source.getPassword());
        } else {
            throw new IOException("A document source needs a file path or a data provider.");
        }
    }
}
