// Stand-in for the native PDF core: the changes a processor run makes while writing a copy of a document,
// applied with PDFBox. Redactions are applied by PageRedaction.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class NativeProcessorConfiguration {

    interface Operation {
        void apply(@NonNull PDDocument output) throws IOException;
    }

    @NonNull final NativeDocument document;
    @NonNull final ArrayList<Operation> operations = new ArrayList<>();

    private NativeProcessorConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** A configuration that writes {@code document} unchanged. */
    @NonNull
    public static NativeProcessorConfiguration create(@NonNull NativeDocument document) {
        return new NativeProcessorConfiguration(document);
    }

    /** A new in-memory document made of the pages of all sources. */
    @NonNull
    PDDocument createOutput() throws IOException {
        PDDocument output = null;
        for (NativeDocumentProvider provider : document.providers) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            provider.pdf.save(bytes);
            final PDDocument copy = Loader.loadPDF(bytes.toByteArray());
            if (output == null) {
                output = copy;
            } else {
                new PDFMergerUtility().appendDocument(output, copy);
                copy.close();
            }
        }
        if (output == null) throw new IOException("The document has no sources.");
        return output;
    }

    public void setAnnotationProcessing(@NonNull NativeProcessOperation operation) {
        if (operation == NativeProcessOperation.EMBED) return;
        operations.add(output -> {
            for (PDPage page : output.getPages()) {
                final List<PDAnnotation> kept = new ArrayList<>();
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if ("Link".equals(annotation.getSubtype()) || "Popup".equals(annotation.getSubtype())) {
                        kept.add(annotation);
                        continue;
                    }
                    final boolean draw = operation == NativeProcessOperation.FLATTEN
                        || (operation == NativeProcessOperation.PRINT && annotation.isPrinted());
                    if (draw && !annotation.isHidden()) drawAppearance(output, page, annotation);
                }
                page.setAnnotations(kept);
            }
        });
    }

    /** Draws the normal appearance of an annotation into the page content, fitted to its rectangle. */
    private static void drawAppearance(@NonNull PDDocument output, @NonNull PDPage page, @NonNull PDAnnotation annotation) throws IOException {
        final PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
        final PDRectangle rect = annotation.getRectangle();
        if (appearance == null || rect == null || appearance.getBBox() == null) return;
        final PDRectangle bbox = appearance.getBBox();
        if (bbox.getWidth() == 0 || bbox.getHeight() == 0) return;
        try (PDPageContentStream content = new PDPageContentStream(output, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            content.saveGraphicsState();
            content.transform(Matrix.getTranslateInstance(rect.getLowerLeftX(), rect.getLowerLeftY()));
            content.transform(Matrix.getScaleInstance(rect.getWidth() / bbox.getWidth(), rect.getHeight() / bbox.getHeight()));
            content.transform(Matrix.getTranslateInstance(-bbox.getLowerLeftX(), -bbox.getLowerLeftY()));
            content.drawForm(new PDFormXObject(appearance.getCOSObject()));
            content.restoreGraphicsState();
        }
    }

    /** Applies the redaction annotations of the output's pages (the document's own are among them). */
    public void applyRedactions() {
        operations.add(PageRedaction::applyAll);
    }

    /** Leaves the pages with the given indices (of the document as it is before any removal) out of the output. */
    public void removePages(@NonNull java.util.Set<Integer> pageIndexes) {
        operations.add(output -> {
            final List<Integer> sorted = new ArrayList<>(pageIndexes);
            sorted.sort(java.util.Collections.reverseOrder());
            for (int pageIndex : sorted) {
                if (pageIndex >= 0 && pageIndex < output.getNumberOfPages()) output.removePage(pageIndex);
            }
        });
    }

    public void changeStrokeColorOnPage(int pageIndex, int argbColor) {
        final float r = ((argbColor >> 16) & 0xFF) / 255f;
        final float g = ((argbColor >> 8) & 0xFF) / 255f;
        final float b = (argbColor & 0xFF) / 255f;
        operations.add(output -> {
            final PDPage page = output.getPage(pageIndex);
            final List<Object> tokens = new PDFStreamParser(page).parse();
            final List<Object> rewritten = new ArrayList<>(tokens.size());
            for (Object token : tokens) {
                if (token instanceof Operator && Arrays.asList("RG", "G", "K", "SC", "SCN", "CS").contains(((Operator) token).getName())) {
                    // Drops the operands of the stroking color operator.
                    while (!rewritten.isEmpty() && rewritten.get(rewritten.size() - 1) instanceof COSBase) {
                        rewritten.remove(rewritten.size() - 1);
                    }
                    if ("CS".equals(((Operator) token).getName())) continue;
                    rewritten.add(new COSFloat(r));
                    rewritten.add(new COSFloat(g));
                    rewritten.add(new COSFloat(b));
                    rewritten.add(Operator.getOperator("RG"));
                } else {
                    rewritten.add(token);
                }
            }
            final PDStream stream = new PDStream(output);
            try (OutputStream out = stream.createOutputStream()) {
                new ContentStreamWriter(out).writeTokens(rewritten);
            }
            page.setContents(stream);
        });
    }

    /** Draws a page of {@code source} onto page {@code destinationPageIndex}, transformed and blended. */
    public void mergePage(@NonNull NativeDocument source, int sourcePageIndex, int destinationPageIndex,
                          @NonNull float[] matrix, @NonNull NativeBlendMode blendMode) {
        operations.add(output -> {
            int index = sourcePageIndex;
            NativeDocumentProvider provider = null;
            for (Iterator<NativeDocumentProvider> it = source.providers.iterator(); it.hasNext(); ) {
                provider = it.next();
                if (index < provider.pdf.getNumberOfPages()) break;
                index -= provider.pdf.getNumberOfPages();
            }
            if (provider == null) throw new IOException("The source document has no pages.");
            final PDFormXObject form = new LayerUtility(output).importPageAsForm(provider.pdf, index);
            final PDPage page = output.getPage(destinationPageIndex);
            final PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.setBlendMode(blendMode(blendMode));
            try (PDPageContentStream content = new PDPageContentStream(output, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                content.saveGraphicsState();
                content.setGraphicsStateParameters(state);
                // Android matrix values: scaleX, skewX, transX, skewY, scaleY, transY, ...
                content.transform(new Matrix(matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5]));
                content.drawForm(form);
                content.restoreGraphicsState();
            }
        });
    }

    @NonNull
    private static BlendMode blendMode(@NonNull NativeBlendMode mode) {
        switch (mode) {
            case MULTIPLY: return BlendMode.MULTIPLY;
            case SCREEN: return BlendMode.SCREEN;
            case OVERLAY: return BlendMode.OVERLAY;
            case DARKEN: return BlendMode.DARKEN;
            case LIGHTEN: return BlendMode.LIGHTEN;
            case COLOR_DODGE: return BlendMode.COLOR_DODGE;
            case COLOR_BURN: return BlendMode.COLOR_BURN;
            case HARD_LIGHT: return BlendMode.HARD_LIGHT;
            case SOFT_LIGHT: return BlendMode.SOFT_LIGHT;
            case DIFFERENCE: return BlendMode.DIFFERENCE;
            case EXCLUSION: return BlendMode.EXCLUSION;
            case HUE: return BlendMode.HUE;
            case SATURATION: return BlendMode.SATURATION;
            case COLOR: return BlendMode.COLOR;
            case LUMINOSITY: return BlendMode.LUMINOSITY;
            default: return BlendMode.NORMAL;
        }
    }
}
