// Stand-in for the native PDF core: draws annotation appearances into bitmaps, with PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

public final class NativeAnnotationRenderer {
    private NativeAnnotationRenderer() {
    }

    /**
     * Draws page pageIndex of the PDF the data provider holds (an appearance stream given as a PDF)
     * into the bitmap region, scaled to fill it. Data that is no PDF leaves the bitmap as it is.
     */
    public static void drawRawAPStream(@NonNull NativeDataProvider dataProvider, int pageIndex,
            @NonNull RectF boundingBox, @NonNull Bitmap bitmap, int x, int y, int width, int height,
            @NonNull NativeAnnotationRenderingConfig config) {
        try (PDDocument pdf = Loader.loadPDF(dataProvider.read(dataProvider.getSize(), 0))) {
            render(pdf, pageIndex, bitmap, x, y, width, height, config);
        } catch (IOException e) {
            // No PDF, nothing to draw.
        }
    }

    /**
     * Draws the annotation's appearance (that of its PDF annotation) into the bitmap region, scaled to fill it: a page
     * of the annotation's size that holds only the annotation is rendered. An annotation without one leaves the bitmap
     * as it is.
     */
    public static void drawAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y,
            int width, int height, @NonNull NativeAnnotationRenderingConfig config) {
        PDAnnotation pdfAnnotation = annotation.pdfAnnotation;
        if (pdfAnnotation == null || annotation.pdf == null) return;
        try (PDDocument pdf = new PDDocument()) {
            COSDictionary copy = new COSDictionary();
            PDRectangle rect;
            synchronized (annotation.pdf) {
                copy.addAll(pdfAnnotation.getCOSObject());
                rect = pdfAnnotation.getRectangle();
            }
            if (rect == null || rect.getWidth() <= 0 || rect.getHeight() <= 0) return;
            copy.removeItem(COSName.P);
            copy.removeItem(COSName.IRT);
            PDPage page = new PDPage(new PDRectangle(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight()));
            COSArray annots = new COSArray();
            annots.add(copy);
            page.getCOSObject().setItem(COSName.ANNOTS, annots);
            pdf.addPage(page);
            render(pdf, 0, bitmap, x, y, width, height, config);
        } catch (IOException e) {
            // Nothing drawn.
        }
    }

    /** Renders the page with its annotations into the bitmap region, scaled to fill it. */
    private static void render(@NonNull PDDocument pdf, int pageIndex, @NonNull Bitmap bitmap, int x, int y, int width,
            int height, @NonNull NativeAnnotationRenderingConfig config) throws IOException {
        EnumSet<NativePageRenderingFlags> flags = EnumSet.of(NativePageRenderingFlags.RENDER_ANNOTATIONS);
        if (config.getGrayscale()) {
            flags.add(NativePageRenderingFlags.RENDER_GRAYSCALE);
        }
        if (config.getInvertColors()) {
            flags.add(NativePageRenderingFlags.RENDER_INVERTED_COLORS);
        }
        NativePageRenderingConfig pageConfig = new NativePageRenderingConfig(0, config.getFormRenderingConfig(),
                null, new ArrayList<>(), (byte) 0, flags);
        int[] pixels = NativePage.render(pdf, pageIndex, width, height, 0, 0, width, height, pageConfig);
        bitmap.setPixels(pixels, 0, width, x, y, width, height);
    }
}
