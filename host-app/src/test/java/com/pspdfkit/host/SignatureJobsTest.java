package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicence;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureLayout;
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Signature jobs in the started viewer, behind the licence of electronic and digital signatures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobsTest {
    private static final RectF FIELD = new RectF(100, 300, 300, 240);

    private PdfActivity activity;

    @After
    public void restoreLicence() {
        BehindTheLicence.leave();
    }

    /** One page with an unsigned signature field over {@link #FIELD}. */
    private static File signatureFieldPdf() throws Exception {
        final File file = File.createTempFile("signature-field", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDPage page = new PDPage(PDRectangle.LETTER);
            pdf.addPage(page);
            final PDAcroForm form = new PDAcroForm(pdf);
            pdf.getDocumentCatalog().setAcroForm(form);
            final PDSignatureField field = new PDSignatureField(form);
            field.setPartialName("signature");
            final PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(FIELD.left, FIELD.bottom, FIELD.width(), FIELD.top - FIELD.bottom));
            widget.setPage(page);
            widget.setPrinted(true);
            page.getAnnotations().add(widget);
            form.getFields().add(field);
            pdf.save(file);
        }
        return file;
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the viewer run and draws a frame of the dialog's window too: compose lays out its views when drawn. */
    private void settle(View dialogWindow) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Viewer.settle(activity);
            dialogWindow.draw(new Canvas(Bitmap.createBitmap(dialogWindow.getWidth(), dialogWindow.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void tapOnSignatureFieldDrawsAndPlacesInkSignature() throws Exception {
        BehindTheLicence.enter();
        activity = Viewer.start(signatureFieldPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());

        final PageLayout page = Viewer.find(activity.getWindow().getDecorView(), PageLayout.class);
        final Matrix pdfToView = page.getPdfToViewTransformation(null);
        final float[] point = {FIELD.centerX(), FIELD.centerY()};
        pdfToView.mapPoints(point);
        final int[] location = new int[2];
        page.getLocationInWindow(location);
        Viewer.tap(activity.getWindow().getDecorView(), location[0] + point[0], location[1] + point[1]);
        Viewer.settle(activity);

        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ElectronicSignatureDialog.FRAGMENT_TAG);
        assertNotNull("the tap on the field opens the signature dialog", dialog);
        final View dialogWindow = dialog.requireDialog().getWindow().getDecorView();
        final DrawElectronicSignatureCanvasView canvas = Viewer.find(dialogWindow, DrawElectronicSignatureCanvasView.class);
        assertNotNull("the dialog opens on the drawing canvas", canvas);

        settle(dialogWindow);
        final long downTime = SystemClock.uptimeMillis();
        final float width = canvas.getWidth(), height = canvas.getHeight();
        touch(canvas, MotionEvent.ACTION_DOWN, downTime, width * 0.2f, height * 0.5f);
        for (int i = 1; i <= 20; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, downTime, width * (0.2f + 0.03f * i), height * (0.5f + (i % 2 == 0 ? 0.1f : -0.1f)));
        }
        touch(canvas, MotionEvent.ACTION_UP, downTime, width * 0.8f, height * 0.5f);
        settle(dialogWindow);

        // The accept button sits at the bottom end of the drawing panel, a margin away from its edges.
        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        final int[] panelLocation = new int[2];
        panel.getLocationInWindow(panelLocation);
        final float density = activity.getResources().getDisplayMetrics().density;
        final float margin = activity.getResources().getDimension(com.pspdfkit.R.dimen.pspdf__signatures_fab_margin);
        Viewer.tap(dialogWindow, panelLocation[0] + panel.getWidth() - margin - 28 * density,
            panelLocation[1] + panel.getHeight() - margin - 28 * density);
        Viewer.settle(activity);

        final List<Annotation> placed = new ArrayList<>();
        for (Annotation annotation : activity.getDocument().getAnnotationProvider().getAnnotations(0)) {
            if (annotation instanceof InkAnnotation) placed.add(annotation);
        }
        assertEquals(1, placed.size());
        final InkAnnotation ink = (InkAnnotation) placed.get(0);
        assertTrue(ink.isSignature());
        final RectF box = ink.getBoundingBox();
        assertTrue("the signature lies in the field: " + box, box.left >= FIELD.left - 2 && box.right <= FIELD.right + 2
            && Math.max(box.top, box.bottom) <= FIELD.top + 2 && Math.min(box.top, box.bottom) >= FIELD.bottom - 2);
    }
}
