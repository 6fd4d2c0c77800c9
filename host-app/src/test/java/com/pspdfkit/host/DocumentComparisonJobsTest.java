package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.processor.ComparisonDocument;
import com.pspdfkit.document.processor.DocumentComparisonDialog;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.ui.comparison.ComparisonDocumentTitlesView;
import com.pspdfkit.internal.ui.stepper.StepperView;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kotlin.Unit;

/** Comparing two drawings in the started viewer through the public dialog: it aligns the new page onto the old one and writes both overlaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentComparisonJobsTest {
    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    /** A one-page drawing: a triangle of lines and a caption. */
    private static File drawing(String caption) throws Exception {
        File file = File.createTempFile("drawing", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(400, 400));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.setStrokingColor(0f, 0f, 0f);
                content.moveTo(100, 100);
                content.lineTo(300, 100);
                content.lineTo(100, 300);
                content.closeAndStroke();
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
                content.newLineAtOffset(150, 200);
                content.showText(caption);
                content.endText();
            }
            pdf.save(file);
        }
        return file;
    }

    /** Taps the triangle's corners on the page shown. */
    private static void tapCorners(ImageView pageView) {
        float w = pageView.getWidth();
        float h = pageView.getHeight();
        Viewer.tap(pageView, w / 4, h * 3 / 4);
        Viewer.tap(pageView, w * 3 / 4, h * 3 / 4);
        Viewer.tap(pageView, w / 4, h / 4);
    }

    /** Measures the view once at a new size and tells whether it draws anything in its right half. */
    private static boolean drawsInItsRightHalf(View view) {
        int width = 2000;
        int height = 120;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int background = bitmap.getPixel(width - 1, 0);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != background) return true;
            }
        }
        return false;
    }

    @Test
    public void comparingTwoDrawingsWritesTheComparisonDocument() throws Exception {
        File oldDrawing = drawing("Old plan");
        File newDrawing = drawing("New plan");
        PdfActivity activity = Viewer.start(oldDrawing, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        BehindTheLicense.enter();
        Uri[] written = new Uri[1];
        DocumentComparisonDialog.show(activity,
            new ComparisonDocument(new DocumentSource(Uri.fromFile(oldDrawing)), 0, Color.RED),
            new ComparisonDocument(new DocumentSource(Uri.fromFile(newDrawing)), 0, Color.BLUE),
            "comparison", uri -> {
                written[0] = uri;
                return Unit.INSTANCE;
            });
        Viewer.settle(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the second title and the last step sit in the right half from the first measure at a new size on
        assertTrue(drawsInItsRightHalf(Viewer.find(dialog.getWindow().getDecorView(), ComparisonDocumentTitlesView.class)));
        assertTrue(drawsInItsRightHalf(Viewer.find(dialog.getWindow().getDecorView(), StepperView.class)));
        ImageView pageView = Viewer.find(dialog.getWindow().getDecorView(), ImageView.class);
        for (int i = 0; i < 20 && pageView.getDrawable() == null; i++) Viewer.settle(activity);
        Object oldPage = pageView.getDrawable();
        tapCorners(pageView);
        for (int i = 0; i < 20 && pageView.getDrawable() == oldPage; i++) Viewer.settle(activity);
        tapCorners(pageView);
        for (int i = 0; i < 20 && written[0] == null; i++) Viewer.settle(activity);
        assertNotNull(written[0]);

        try (PDDocument comparison = Loader.loadPDF(new File(written[0].getPath()))) {
            assertEquals(1, comparison.getNumberOfPages());
            String text = new PDFTextStripper().getText(comparison);
            assertTrue(text, text.contains("Old plan") && text.contains("New plan"));
            String page = new String(comparison.getPage(0).getContents().readAllBytes());
            assertTrue(page, page.contains("1 0 0 RG") || page.contains("1.0 0.0 0.0 RG"));
            PDResources resources = comparison.getPage(0).getResources();
            PDFormXObject newPage = (PDFormXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
            String merged = new String(newPage.getContents().readAllBytes());
            assertTrue(merged, merged.contains("0 0 1 RG") || merged.contains("0.0 0.0 1.0 RG"));
        }
    }
}
