/*
 * These tests open files written with PDFBox or ImageIO through PdfDocumentLoader and check the
 * document model's page counts, sizes, labels and text, document metadata and XMP, adding,
 * removing and saving annotations, image documents, and saving with a password or permissions.
 * makePdf writes a fixed two-page file into a per-test temporary folder. licenseAllowsAll grants
 * every feature through the global hook, which restoreLicense clears after each test. Saved
 * results are checked twice: through the model after reopening, and directly with PDFBox or
 * ImageIO. This means a save must also produce a file those readers accept.
 */
package com.pspdfkit.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Features;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDPageLabelRange;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.ImageIO;

/** The document model over the native stand-in: opening, pages, text, metadata and XMP, annotations and saving. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {
    /**
     * The rule gives each test a fresh directory and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void restoreLicense() {
        // Clears the hook that licenseAllowsAll may have set, so the next test starts without a
        // granted license.
        Modules.features = null;
    }

    /** A PDF of two pages: 200x300 with "Hello world", then 400x250 with "Second page"; roman labels. */
    private File makePdf() throws Exception {
        // newFile throws if the name already exists in the folder, so a test can call makePdf only
        // once.
        File file = folder.newFile("test.pdf");
        try (PDDocument pdf = new PDDocument()) {
            String[] texts = {"Hello world", "Second page"};
            PDRectangle[] sizes = {new PDRectangle(200, 300), new PDRectangle(400, 250)};
            // Page 0 is 200x300 and shows "Hello world". Page 1 is 400x250 and shows "Second
            // page".
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(sizes[i]);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // Text starts at (20,100) from the lower-left corner, which lies inside both
                    // pages, since even the shorter page is 250 tall.
                    content.newLineAtOffset(20, 100);
                    content.showText(texts[i]);
                    content.endText();
                }
            }
            // A single label range starting at page index 0 covers all later pages too, so the
            // pages read "i" and "ii".
            PDPageLabels labels = new PDPageLabels(pdf);
            PDPageLabelRange roman = new PDPageLabelRange();
            roman.setStyle(PDPageLabelRange.STYLE_ROMAN_LOWER);
            labels.setLabelItem(0, roman);
            pdf.getDocumentCatalog().setPageLabels(labels);
            pdf.save(file);
        }
        return file;
    }

    /** Behind the license: the test's own features allow everything. */
    private static void licenseAllowsAll() {
        // Every feature is granted. Tests that need the license call this before opening, and the
        // save test calls it midway to show the refusal first.
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                return true;
            }
        };
    }

    @Test
    public void opensThePdfWithItsPagesSizesLabelsAndText() throws Exception {
        // The cast gives access to model calls such as getPageText.
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(makePdf()));
        assertEquals(2, document.getPageCount());
        // Page sizes are floats, so each is compared within 0.01 points.
        assertEquals(200f, document.getPageSize(0).width, 0.01f);
        assertEquals(300f, document.getPageSize(0).height, 0.01f);
        assertEquals(400f, document.getPageSize(1).width, 0.01f);
        assertEquals("i", document.getPageLabel(0, false));
        assertEquals("ii", document.getPageLabel(1, false));
        assertTrue(document.getPageText(0).contains("Hello world"));
        assertTrue(document.getPageText(1).contains("Second page"));
        // Page 0 has text, so it must also report at least one text rectangle.
        assertFalse(document.getPageTextRects(0).isEmpty());
    }

    @Test
    public void metadataIsWrittenAndReadBackAfterSaving() throws Exception {
        File file = makePdf();
        // No license hook is set here, so metadata edits must work without it.
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        document.getPdfMetadata().setTitle("A title");
        document.getPdfMetadata().setAuthor("An author");
        // saveIfModified returns true when the edits were written back to the file the document
        // was opened from.
        assertTrue(document.saveIfModified());

        // Reopening from the same path proves the values were stored in the file, not only held in
        // memory.
        InternalPdfDocument reopened = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        assertEquals("A title", reopened.getPdfMetadata().getTitle());
        assertEquals("An author", reopened.getPdfMetadata().getAuthor());
        // The document title must come from the same metadata title that was set.
        assertEquals("A title", reopened.getTitle());
    }

    @Test
    public void theFilesXmpIsReadChangedAndSavedIntoItsMetadataStream() throws Exception {
        String xmpNamespace = "http://ns.adobe.com/xap/1.0/";
        File file = makePdf();
        // Loading from a byte copy, rather than from the file, lets pdf.save overwrite that same
        // file.
        try (PDDocument pdf = Loader.loadPDF(Files.readAllBytes(file.toPath()))) {
            PDMetadata metadata = new PDMetadata(pdf);
            // A minimal XMP packet with one CreatorTool property in the XMP namespace.
            metadata.importXMPMetadata(("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:xmp=\"" + xmpNamespace + "\" xmp:CreatorTool=\"A drawing tool\"/>"
                + "</rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
            pdf.getDocumentCatalog().setMetadata(metadata);
            pdf.save(file);
        }
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        // The model must read the property from the file's catalog metadata stream.
        assertEquals("A drawing tool", document.getXmpMetadata().get("CreatorTool", xmpNamespace).getString());
        document.getXmpMetadata().set("CreatorTool", "The SDK", xmpNamespace, "xmp");
        assertTrue(document.saveIfModified());

        // PDFBox reads the raw metadata stream. The new value must be present and the old one
        // gone, so the stream was replaced, not appended to. The XMP text is the failure message.
        try (PDDocument saved = Loader.loadPDF(file)) {
            String xmp = new String(saved.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
            assertTrue(xmp, xmp.contains("The SDK") && !xmp.contains("A drawing tool"));
        }
        InternalPdfDocument reopened = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        assertEquals("The SDK", reopened.getXmpMetadata().get("CreatorTool", xmpNamespace).getString());
    }

    @Test
    public void annotationsAreAddedAndRemovedBehindTheLicense() throws Exception {
        // Annotation editing sits behind the license, so the hook is set before the document
        // opens.
        licenseAllowsAll();
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(makePdf()));
        // Box from x 10 to 60 and y 150 to 200, with y growing upward.
        SquareAnnotation square = new SquareAnnotation(0, new RectF(10, 200, 60, 150));
        document.getAnnotationProvider().addAnnotationToPage(square);
        List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(0);
        assertEquals(1, annotations.size());
        // Page 1 stays empty, so the annotation was added only to its own page.
        assertTrue(document.getAnnotationProvider().getAnnotations(1).isEmpty());
        document.getAnnotationProvider().removeAnnotationFromPage(square);
        assertTrue(document.getAnnotationProvider().getAnnotations(0).isEmpty());
    }

    @Test
    public void anAddedSquareIsSavedIntoTheFileAndReadBackOnReopening() throws Exception {
        licenseAllowsAll();
        File file = makePdf();
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        SquareAnnotation square = new SquareAnnotation(0, new RectF(10, 200, 60, 150));
        // Opaque red as ARGB.
        square.setColor(0xFFFF0000);
        document.getAnnotationProvider().addAnnotationToPage(square);
        assertTrue(document.saveIfModified());

        // PDFBox sees the saved annotation directly. PDRectangle takes (x, y, width, height) from
        // the lower-left corner, so RectF(10,200,60,150) must become (10,150,50,50). The
        // rectangles are compared through toString. The first color component is red at 1, and an
        // appearance stream must have been written.
        try (PDDocument pdf = Loader.loadPDF(file)) {
            List<PDAnnotation> saved = pdf.getPage(0).getAnnotations();
            assertEquals(1, saved.size());
            assertEquals("Square", saved.get(0).getSubtype());
            assertEquals(new PDRectangle(10, 150, 50, 50).toString(), saved.get(0).getRectangle().toString());
            assertEquals(1f, saved.get(0).getColor().getComponents()[0], 0.01f);
            assertNotNull(saved.get(0).getNormalAppearanceStream());
        }
        // Reopening through the model must give back the same type, ARGB color and box.
        InternalPdfDocument reopened = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        List<Annotation> annotations = reopened.getAnnotationProvider().getAnnotations(0);
        assertEquals(1, annotations.size());
        assertTrue(annotations.get(0) instanceof SquareAnnotation);
        assertEquals(0xFFFF0000, annotations.get(0).getColor());
        assertEquals(new RectF(10, 200, 60, 150), annotations.get(0).getBoundingBox());
    }

    @Test
    public void anImageOpensAsOnePageAndIsSavedAsTheImageWithItsAnnotations() throws Exception {
        licenseAllowsAll();
        File file = folder.newFile("image.png");
        BufferedImage white = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        // The fill uses the graphics' default color. The corner check at (5,5) expects it to be
        // white.
        white.getGraphics().fillRect(0, 0, 120, 80);
        ImageIO.write(white, "png", file);
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        // A PNG opens as one page whose size in points equals its size in pixels, 120x80.
        assertEquals(1, document.getPageCount());
        assertEquals(120f, document.getPageSize(0).width, 0.01f);
        assertEquals(80f, document.getPageSize(0).height, 0.01f);
        // With y growing upward on an 80-tall page, the box spans x 20 to 100 and, from the image
        // top, rows 80-60=20 to 80-20=60. So pixel (60,40) falls inside it and (5,5) falls
        // outside.
        SquareAnnotation square = new SquareAnnotation(0, new RectF(20, 60, 100, 20));
        square.setColor(0xFF0000FF);
        // Stroke and fill are both blue, so the box interior is solid blue.
        square.setFillColor(0xFF0000FF);
        document.getAnnotationProvider().addAnnotationToPage(square);
        // Saving an image document writes the image back with its annotations drawn into its
        // pixels.
        assertTrue(document.saveIfModified());

        BufferedImage saved = ImageIO.read(file);
        assertEquals(120, saved.getWidth());
        // getRGB returns ARGB with full alpha, so the inside pixel reads 0xFF0000FF and the corner
        // stays white.
        assertEquals(0xFF0000FF, saved.getRGB(60, 40));
        assertEquals(0xFFFFFFFF, saved.getRGB(5, 5));
    }

    @Test
    public void savingWithAPasswordOrPermissionsNeedsTheLicenseAndChangesOnlyTheSavedCopy() throws Exception {
        File file = makePdf();
        InternalPdfDocument document = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        // Options with password "secret", only PRINTING allowed, and the document's own PDF
        // version.
        DocumentSaveOptions options = new DocumentSaveOptions("secret", EnumSet.of(DocumentPermissions.PRINTING), false, document.getPdfVersion());
        File copy = new File(folder.getRoot(), "copy.pdf");
        // No features hook is set yet, so a save that adds a password or permissions must throw
        // the license exception.
        assertThrows(InvalidPSPDFKitLicenseException.class, () -> document.save(copy.getPath(), options));

        licenseAllowsAll();
        document.save(copy.getPath(), options);
        // The protected copy must refuse to open without its password.
        assertThrows(Exception.class, () -> PdfDocumentLoader.openDocument(context, Uri.fromFile(copy)));
        // A DocumentSource carrying the password opens it, with both pages and the printing
        // permission.
        InternalPdfDocument reopened = (InternalPdfDocument) PdfDocumentLoader.openDocument(context, new DocumentSource(Uri.fromFile(copy), "secret", null));
        assertEquals(2, reopened.getPageCount());
        assertTrue(reopened.hasPermission(DocumentPermissions.PRINTING));
        assertNotNull(reopened.getPassword());

        // the open document is not the protected copy: it reads its text, and a plain copy is plain
        assertTrue(document.getPageText(0).contains("Hello world"));
        File plain = new File(folder.getRoot(), "plain.pdf");
        // The default save options add no password, so this copy opens without one.
        document.save(plain.getPath(), document.getDefaultDocumentSaveOptions());
        assertEquals(2, PdfDocumentLoader.openDocument(context, Uri.fromFile(plain)).getPageCount());

        File printOnly = new File(folder.getRoot(), "print-only.pdf");
        // A null password with only PRINTING still writes permissions. PDFBox must report printing
        // allowed and modifying refused.
        document.save(printOnly.getPath(), new DocumentSaveOptions(null, EnumSet.of(DocumentPermissions.PRINTING), false, document.getPdfVersion()));
        try (PDDocument saved = Loader.loadPDF(printOnly)) {
            assertTrue(saved.getCurrentAccessPermission().canPrint());
            assertFalse(saved.getCurrentAccessPermission().canModify());
        }
    }
}
