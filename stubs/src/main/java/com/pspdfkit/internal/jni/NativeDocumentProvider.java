// Stand-in for the native PDF core: one source of a document, read with PDFBox. An image (any format ImageIO reads)
// is opened as a document of one page of the image's size (a point per pixel) that shows the image.
package com.pspdfkit.internal.jni;

import java.nio.file.Files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class NativeDocumentProvider {
    /** The parsed PDF; PDFBox documents are not thread-safe, so every use locks on it. */
    @NonNull final PDDocument pdf;

    /** Counts the changes of page content (content editing), so page texts read before are read again. */
    int contentVersion;

    /** The source's script engine, made with its script executor; field scripts run only once there is one. */
    @Nullable volatile DocumentScripts scripts;
    /** The ids of the annotations of this source's pages (see NativeAnnotationManager), by PDF annotation. */
    @NonNull final IdentityHashMap<COSDictionary, Long> annotationIds = new IdentityHashMap<>();

    /** The image format (as ImageIO names it) of a source that is an image, else null. */
    @Nullable final String imageFormat;

    /** Where the PDF was read from. */
    @NonNull final NativeDataDescriptor source;

    NativeDocumentProvider(@NonNull NativeDataDescriptor source) throws IOException {
        this.source = source;
        byte[] data = read();
        imageFormat = imageFormat(data);
        pdf = imageFormat != null ? imageDocument(data) : Loader.loadPDF(data, source.getPassword());
    }

    /** The format of the data when ImageIO reads it as an image, else null. */
    @Nullable
    private static String imageFormat(@NonNull byte[] data) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            return readers != null && readers.hasNext() ? readers.next().getFormatName() : null;
        }
    }

    @NonNull
    private static PDDocument imageDocument(@NonNull byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) throw new IOException("The image can't be read.");
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, image.getWidth(), image.getHeight());
        }
        return document;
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
