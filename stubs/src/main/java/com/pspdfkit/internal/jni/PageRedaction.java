// Stand-in for the native PDF core: applies the redaction annotations of a page with PDFBox. The glyphs of the
// page's own content whose boxes have their centre inside a redaction rectangle are taken out of the text (the
// following glyphs keep their places), the rectangles are filled with the overlay color and the redaction
// annotations are removed. Text inside form XObjects and non-text content are left as they are.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PageRedaction {

    private static final List<String> SHOW_TEXT = Arrays.asList("Tj", "TJ", "'", "\"");

    private PageRedaction() {
    }

    /** Applies the redactions of all pages. */
    static void applyAll(@NonNull PDDocument output) throws IOException {
        for (PDPage page : output.getPages()) {
            apply(output, page);
        }
    }

    private static void apply(@NonNull PDDocument output, @NonNull PDPage page) throws IOException {
        final List<PDAnnotation> kept = new ArrayList<>();
        final List<PDAnnotation> redactions = new ArrayList<>();
        for (PDAnnotation annotation : page.getAnnotations()) {
            (("Redact".equals(annotation.getSubtype()) && annotation.getRectangle() != null) ? redactions : kept).add(annotation);
        }
        if (redactions.isEmpty()) return;
        eraseText(output, page, redactions);
        // Each area is filled only with the annotation's IC color, or black when IC is missing or
        // does not have three components. The overlay text and RO appearance that a PDF Redact
        // annotation can carry, to be shown over the area once it is applied, are not drawn by
        // this stub.
        for (PDAnnotation annotation : redactions) {
            final PDRectangle rect = annotation.getRectangle();
            final COSArray overlay = annotation.getCOSObject().getCOSArray(COSName.IC);
            try (PDPageContentStream content = new PDPageContentStream(output, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                final float[] rgb = overlay != null && overlay.size() == 3 ? overlay.toFloatArray() : new float[]{0, 0, 0};
                content.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
                content.addRect(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
                content.fill();
            }
        }
        page.setAnnotations(kept);
    }

    /** The glyphs of one string operand: their codes, whether each is redacted and the TJ shift that replaces it. */
    private static final class Glyphs {
        final List<byte[]> codes = new ArrayList<>();
        final List<Boolean> redacted = new ArrayList<>();
        final List<Float> shifts = new ArrayList<>();
    }

    /** Finds, for each text-showing operator of the page content, which glyphs lie in a redaction. */
    private static final class GlyphLocator extends PDFGraphicsStreamEngine {
        @NonNull private final List<PDRectangle> areas = new ArrayList<>();
        /** Per text-showing operator of the page's own content, the glyphs of its string operands. */
        final List<List<Glyphs>> operators = new ArrayList<>();
        private List<Glyphs> currentOperator;
        private Glyphs currentString;
        private int formDepth;

        GlyphLocator(@NonNull PDPage page, @NonNull List<PDAnnotation> redactions) {
            super(page);
            // Only each annotation's Rect is taken as its area. The QuadPoints that a PDF Redact
            // annotation can give to mark the exact areas to redact are ignored. So glyphs are
            // erased, and the fill is painted, over the whole bounding rectangle.
            for (PDAnnotation annotation : redactions) areas.add(annotation.getRectangle());
        }

        @Override
        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
            if (formDepth == 0 && SHOW_TEXT.contains(operator.getName())) {
                currentOperator = new ArrayList<>();
                operators.add(currentOperator);
                try {
                    super.processOperator(operator, operands);
                } finally {
                    currentOperator = null;
                }
            } else {
                super.processOperator(operator, operands);
            }
        }

        @Override
        public void showForm(PDFormXObject form) throws IOException {
            formDepth++;
            try {
                super.showForm(form);
            } finally {
                formDepth--;
            }
        }

        @Override
        protected void showText(byte[] string) throws IOException {
            if (currentOperator != null) {
                currentString = new Glyphs();
                currentOperator.add(currentString);
                final PDFont font = getGraphicsState().getTextState().getFont();
                final ByteArrayInputStream in = new ByteArrayInputStream(string);
                while (font != null && in.available() > 0) {
                    final int before = in.available();
                    font.readCode(in);
                    final int length = before - in.available();
                    final int start = string.length - before;
                    currentString.codes.add(Arrays.copyOfRange(string, start, start + length));
                }
            }
            try {
                super.showText(string);
            } finally {
                currentString = null;
            }
        }

        @Override
        protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, Vector displacement) {
            if (currentString == null) return;
            final float x = textRenderingMatrix.getTranslateX();
            final float y = textRenderingMatrix.getTranslateY();
            final float centerX = x + displacement.getX() * textRenderingMatrix.getScalingFactorX() / 2;
            final float centerY = y + textRenderingMatrix.getScalingFactorY() * 0.35f;
            boolean inside = false;
            for (PDRectangle area : areas) {
                inside |= area.contains(centerX, centerY);
            }
            final PDTextState state = getGraphicsState().getTextState();
            final int index = currentString.redacted.size();
            final boolean space = index < currentString.codes.size() && currentString.codes.get(index).length == 1 && code == 32;
            final float fontSize = state.getFontSize() == 0 ? 1 : state.getFontSize();
            currentString.redacted.add(inside);
            currentString.shifts.add(-(displacement.getX() * 1000
                + (state.getCharacterSpacing() + (space ? state.getWordSpacing() : 0)) * 1000 / fontSize));
        }

        @Override public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) { }
        @Override public void drawImage(PDImage pdImage) { }
        @Override public void clip(int windingRule) { }
        @Override public void moveTo(float x, float y) { }
        @Override public void lineTo(float x, float y) { }
        @Override public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) { }
        @Override public Point2D getCurrentPoint() { return new Point2D.Float(); }
        @Override public void closePath() { }
        @Override public void endPath() { }
        @Override public void strokePath() { }
        @Override public void fillPath(int windingRule) { }
        @Override public void fillAndStrokePath(int windingRule) { }
        @Override public void shadingFill(COSName shadingName) { }
    }

    private static void eraseText(@NonNull PDDocument output, @NonNull PDPage page, @NonNull List<PDAnnotation> redactions) throws IOException {
        final GlyphLocator locator = new GlyphLocator(page, redactions);
        locator.processPage(page);
        final List<Object> tokens = new PDFStreamParser(page).parse();
        final List<Object> rewritten = new ArrayList<>(tokens.size());
        int operatorIndex = 0;
        boolean changed = false;
        int operandsStart = 0;
        for (Object token : tokens) {
            if (!(token instanceof Operator)) {
                rewritten.add(token);
                continue;
            }
            final Operator operator = (Operator) token;
            if (SHOW_TEXT.contains(operator.getName()) && operatorIndex < locator.operators.size()) {
                final List<Glyphs> strings = locator.operators.get(operatorIndex++);
                final List<Object> operands = rewritten.subList(operandsStart, rewritten.size());
                final Operator replacement = rewrite(operator, operands, strings);
                changed |= replacement != null;
                rewritten.add(replacement != null ? replacement : operator);
            } else {
                rewritten.add(operator);
            }
            operandsStart = rewritten.size();
        }
        if (!changed) return;
        final PDStream stream = new PDStream(output);
        try (OutputStream out = stream.createOutputStream()) {
            new ContentStreamWriter(out).writeTokens(rewritten);
        }
        page.setContents(stream);
    }

    /** Rewrites the operands of a text-showing operator in place; returns the operator to use, or null if unchanged. */
    private static Operator rewrite(@NonNull Operator operator, @NonNull List<Object> operands, @NonNull List<Glyphs> strings) {
        boolean any = false;
        for (Glyphs glyphs : strings) any |= glyphs.redacted.contains(true) && glyphs.redacted.size() == glyphs.codes.size();
        if (!any || operands.isEmpty()) return null;
        final Object last = operands.get(operands.size() - 1);
        if ("TJ".equals(operator.getName()) && last instanceof COSArray) {
            final COSArray array = (COSArray) last;
            final COSArray result = new COSArray();
            int stringIndex = 0;
            for (COSBase element : array) {
                if (element instanceof COSString && stringIndex < strings.size()) {
                    appendKept(result, strings.get(stringIndex++));
                } else {
                    result.add(element);
                }
            }
            operands.set(operands.size() - 1, result);
            return operator;
        }
        if (!(last instanceof COSString) || strings.size() != 1) return null;
        if ("Tj".equals(operator.getName())) {
            final COSArray result = new COSArray();
            appendKept(result, strings.get(0));
            operands.set(operands.size() - 1, result);
            return Operator.getOperator("TJ");
        }
        // ' and " take a single string: the redacted glyphs are left out.
        final ByteArrayOutputStream kept = new ByteArrayOutputStream();
        final Glyphs glyphs = strings.get(0);
        for (int i = 0; i < glyphs.codes.size(); i++) {
            if (!glyphs.redacted.get(i)) kept.write(glyphs.codes.get(i), 0, glyphs.codes.get(i).length);
        }
        operands.set(operands.size() - 1, new COSString(kept.toByteArray()));
        return operator;
    }

    /** Appends the kept glyphs of a string as strings, and each run of redacted glyphs as a shift. */
    private static void appendKept(@NonNull COSArray array, @NonNull Glyphs glyphs) {
        final ByteArrayOutputStream run = new ByteArrayOutputStream();
        float shift = 0;
        final boolean complete = glyphs.redacted.size() == glyphs.codes.size();
        for (int i = 0; i < glyphs.codes.size(); i++) {
            final boolean redacted = complete && glyphs.redacted.get(i);
            if (redacted) {
                if (run.size() > 0) {
                    array.add(new COSString(run.toByteArray()));
                    run.reset();
                }
                shift += glyphs.shifts.get(i);
            } else {
                if (shift != 0) {
                    array.add(new COSFloat(shift));
                    shift = 0;
                }
                run.write(glyphs.codes.get(i), 0, glyphs.codes.get(i).length);
            }
        }
        if (run.size() > 0) array.add(new COSString(run.toByteArray()));
        if (shift != 0) array.add(new COSFloat(shift));
    }
}
