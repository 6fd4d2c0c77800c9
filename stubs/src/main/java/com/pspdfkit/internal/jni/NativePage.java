// Stand-in for the native PDF core: a page of a document, rendered (with its annotations) and read with PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

public final class NativePage {
    @NonNull final NativeDocumentProvider provider;
    final int pageIndex;
    @Nullable private NativeTextParser textParser;
    private int textParserContentVersion;

    NativePage(@NonNull NativeDocumentProvider provider, int pageIndex) {
        this.provider = provider;
        this.pageIndex = pageIndex;
    }

    /**
     * Renders the part of the page that starts at (startX, startY) of a page drawn at fullPageWidth x
     * fullPageHeight pixels into the bitmap.
     */
    @NonNull
    public NativeRenderResult renderPage(@NonNull Bitmap bitmap, int startX, int startY, int fullPageWidth,
            int fullPageHeight, @NonNull NativePageRenderingConfig config, int cancellationToken) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.setPixels(render(provider.pdf, pageIndex, width, height, startX, startY, fullPageWidth, fullPageHeight,
                config, provider.annotationIds), 0, width, 0, 0, width, height);
        return new NativeRenderResult();
    }

    /** Renders the whole page into the bitmap, reusing the pixels kept in the cache under the key. */
    @NonNull
    public NativeRenderResult renderPageWithCache(@NonNull Bitmap bitmap, @NonNull NativePageCache cache,
            @NonNull String cacheKey, @NonNull NativePageRenderingConfig config, int cancellationToken) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = cache.get(cacheKey, width, height);
        if (pixels == null) {
            pixels = render(provider.pdf, pageIndex, width, height, 0, 0, width, height, config, provider.annotationIds);
            cache.put(cacheKey, width, height, pixels);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return new NativeRenderResult();
    }

    /** The page's dictionary in its source. */
    @NonNull
    COSDictionary pdfPage() {
        return provider.pdf.getPage(pageIndex).getCOSObject();
    }

    /** Returns the box in PDF coordinates (top is the larger y). */
    @NonNull
    public RectF getBox(@NonNull NativePDFBoxType box) {
        synchronized (provider.pdf) {
            PDPage page = provider.pdf.getPage(pageIndex);
            PDRectangle rect;
            switch (box) {
                case MEDIABOX:
                    rect = page.getMediaBox();
                    break;
                case BLEEDBOX:
                    rect = page.getBleedBox();
                    break;
                case TRIMBOX:
                    rect = page.getTrimBox();
                    break;
                case ARTBOX:
                    rect = page.getArtBox();
                    break;
                default:
                    rect = page.getCropBox();
            }
            return new RectF(rect.getLowerLeftX(), rect.getUpperRightY(), rect.getUpperRightX(), rect.getLowerLeftY());
        }
    }

    /** The text of the page is read once and kept with this page. */
    @NonNull
    public NativeTextParserResult getTextParser() {
        if (textParser == null || textParserContentVersion != provider.contentVersion) {
            try {
                synchronized (provider.pdf) {
                    textParserContentVersion = provider.contentVersion;
                    textParser = new NativeTextParser(provider.pdf, pageIndex);
                }
            } catch (IOException e) {
                return new NativeTextParserResult(String.valueOf(e.getMessage()), null);
            }
        }
        return new NativeTextParserResult(null, textParser);
    }

    /** Renders a region of a page scaled to fullWidth x fullHeight into ARGB pixels. */
    @NonNull
    static int[] render(@NonNull PDDocument pdf, int pageIndex, int width, int height, int startX, int startY,
            int fullWidth, int fullHeight, @NonNull NativePageRenderingConfig config) {
        return render(pdf, pageIndex, width, height, startX, startY, fullWidth, fullHeight, config, Map.of());
    }

    /** As above; the config's excluded annotations are found by their ids ({@code annotationIds}). */
    @NonNull
    static int[] render(@NonNull PDDocument pdf, int pageIndex, int width, int height, int startX, int startY,
            int fullWidth, int fullHeight, @NonNull NativePageRenderingConfig config, @NonNull Map<COSDictionary, Long> annotationIds) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page area with the background colour before drawing.
        graphics.setBackground(new Color(config.getPaperColor(), true));
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-startX, -startY);
        EnumSet<NativePageRenderingFlags> flags = config.getFlags();
        ArrayList<String> excluded = new ArrayList<>();
        for (NativeAnnotationType type : config.getExcludedAnnotationTypes()) {
            if (type != NativeAnnotationType.NONE) {
                excluded.add(PdfAnnotations.SUBTYPES[type.ordinal() - 1]);
            }
        }
        synchronized (pdf) {
            PDPage page = pdf.getPage(pageIndex);
            boolean sideways = page.getRotation() % 180 != 0;
            PDRectangle crop = page.getCropBox();
            float pageWidth = sideways ? crop.getHeight() : crop.getWidth();
            float pageHeight = sideways ? crop.getWidth() : crop.getHeight();
            PDFRenderer renderer = new PDFRenderer(pdf);
            ArrayList<Integer> excludedIds = config.getExcludedAnnotations() == null ? new ArrayList<>() : config.getExcludedAnnotations();
            renderer.setAnnotationsFilter(annotation -> {
                Long id = annotationIds.get(annotation.getCOSObject());
                return flags.contains(NativePageRenderingFlags.RENDER_ANNOTATIONS) && !excluded.contains(annotation.getSubtype())
                        && (id == null || !excludedIds.contains(id.intValue()));
            });
            try {
                renderer.renderPageToGraphics(pageIndex, graphics, fullWidth / pageWidth, fullHeight / pageHeight);
            } catch (IOException e) {
                // A page that fails to draw is left as blank paper.
            }
        }
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        boolean grayscale = flags.contains(NativePageRenderingFlags.RENDER_GRAYSCALE);
        boolean invert = flags.contains(NativePageRenderingFlags.RENDER_INVERTED_COLORS);
        if (grayscale || invert) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                if (grayscale) {
                    r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
                }
                if (invert) {
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                }
                pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }
}
