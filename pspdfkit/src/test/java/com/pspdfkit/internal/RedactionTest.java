/*
 * Applying a redaction annotation through PdfProcessor writes a new document in which the text
 * under the redaction box is gone. The text outside the box stays, and the redaction annotation
 * itself is consumed. Here the license hook grants only REDACTION and ANNOTATION_EDITING, so any
 * other feature checked along the path would be refused. The hook is cleared after the test.
 */
package com.pspdfkit.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Features;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** Applying marked redactions with the document processor, to a new document. */
@RunWith(RobolectricTestRunner.class)
public class RedactionTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void restoreLicense() {
        // Clears the two-feature grant so later tests do not inherit it.
        Modules.features = null;
    }

    @Test
    public void applyingARedactionWritesANewDocumentWithoutTheRedactedWords() throws Exception {
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                // Only these two features pass the check. Every other feature is refused.
                return feature == NativeLicenseFeatures.REDACTION || feature == NativeLicenseFeatures.ANNOTATION_EDITING;
            }
        };
        File source = folder.newFile("source.pdf");
        try (PDDocument pdf = new PDDocument()) {
            // A 300x300 page: "Public notice" has its baseline at (20,200).
            PDPage page = new PDPage(new PDRectangle(300, 300));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.beginText();
                content.newLineAtOffset(20, 200);
                content.showText("Public notice");
                // newLineAtOffset moves relative to the start of the last line, so "Classified
                // payload" sits at (20,100).
                content.newLineAtOffset(0, -100);
                content.showText("Classified payload");
                content.endText();
            }
            pdf.save(source);
        }
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(source));
        // Checks the text is readable before redacting, so its later absence means something.
        assertTrue(document.getPageText(0).contains("Classified payload"));
        document.getAnnotationProvider().addAnnotationToPage(
            new RedactionAnnotation(0, Collections.singletonList(new RectF(10, 115, 290, 95))));

        File redacted = folder.newFile("redacted.pdf");
        // newFile creates the empty target first, and processDocument writes the result there.
        PdfProcessor.processDocument(PdfProcessorTask.fromDocument(document).applyRedactions(), redacted);

        InternalPdfDocument output = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(redacted));
        String text = output.getPageText(0);
        assertTrue(text.contains("Public notice"));
        // Each word is checked alone, so removing only part of the line still fails.
        assertFalse(text.contains("Classified"));
        assertFalse(text.contains("payload"));
        // Applying the redaction must also remove the redaction annotation from the output.
        assertTrue(output.getAnnotationProvider().getAnnotations(0).isEmpty());
    }
}
