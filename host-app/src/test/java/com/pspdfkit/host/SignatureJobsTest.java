package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicence;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureLayout;
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog;
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureLayout;
import com.pspdfkit.internal.ui.dialog.signatures.TypingElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.TypingElectronicSignatureLayout;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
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

    /** Taps the field and returns the window of the signature dialog it opens. */
    private View openDialogOnField() throws Exception {
        BehindTheLicence.enter();
        activity = Viewer.start(signatureFieldPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        Viewer.touchPage(activity, 0, FIELD.centerX(), FIELD.centerY());
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ElectronicSignatureDialog.FRAGMENT_TAG);
        assertNotNull("the tap on the field opens the signature dialog", dialog);
        final View dialogWindow = dialog.requireDialog().getWindow().getDecorView();
        settle(dialogWindow);
        return dialogWindow;
    }

    /** Taps the tab at the index of the default modes (draw, image, type) in the row above the creation panel. */
    private void switchTab(View dialogWindow, int index) throws InterruptedException {
        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        final int[] location = new int[2];
        ((View) panel.getParent()).getLocationInWindow(location);
        final float density = activity.getResources().getDisplayMetrics().density;
        Viewer.tap(dialogWindow, location[0] + panel.getWidth() * (index + 0.5f) / 3, location[1] - 24 * density);
        settle(dialogWindow);
    }

    /** Taps the accept button, which sits at the end of the panel a margin above the given bottom of the panel. */
    private <T extends Annotation> T accept(View dialogWindow, View panel, int bottom, Class<T> placedClass) throws InterruptedException {
        final int[] location = new int[2];
        panel.getLocationInWindow(location);
        final float density = activity.getResources().getDisplayMetrics().density;
        final float margin = activity.getResources().getDimension(com.pspdfkit.R.dimen.pspdf__signatures_fab_margin);
        Viewer.tap(dialogWindow, location[0] + panel.getWidth() - margin - 28 * density, location[1] + bottom - margin - 28 * density);
        Viewer.settle(activity);

        final List<Annotation> placed = new ArrayList<>();
        for (Annotation annotation : activity.getDocument().getAnnotationProvider().getAnnotations(0)) {
            if (placedClass.isInstance(annotation)) placed.add(annotation);
        }
        assertEquals(1, placed.size());
        final RectF box = placed.get(0).getBoundingBox();
        assertTrue("the signature lies in the field: " + box, box.left >= FIELD.left - 2 && box.right <= FIELD.right + 2
            && Math.max(box.top, box.bottom) <= FIELD.top + 2 && Math.min(box.top, box.bottom) >= FIELD.bottom - 2);
        return placedClass.cast(placed.get(0));
    }

    @Test
    public void tapOnSignatureFieldDrawsAndPlacesInkSignature() throws Exception {
        final View dialogWindow = openDialogOnField();
        final DrawElectronicSignatureCanvasView canvas = Viewer.find(dialogWindow, DrawElectronicSignatureCanvasView.class);
        assertNotNull("the dialog opens on the drawing canvas", canvas);

        final long downTime = SystemClock.uptimeMillis();
        final float width = canvas.getWidth(), height = canvas.getHeight();
        touch(canvas, MotionEvent.ACTION_DOWN, downTime, width * 0.2f, height * 0.5f);
        for (int i = 1; i <= 20; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, downTime, width * (0.2f + 0.03f * i), height * (0.5f + (i % 2 == 0 ? 0.1f : -0.1f)));
        }
        touch(canvas, MotionEvent.ACTION_UP, downTime, width * 0.8f, height * 0.5f);
        settle(dialogWindow);

        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        assertTrue(accept(dialogWindow, panel, panel.getHeight(), InkAnnotation.class).isSignature());
    }

    @Test
    public void aNameTypedInTheTypingTabIsPlacedAsAStampShowingIt() throws Exception {
        final View dialogWindow = openDialogOnField();
        switchTab(dialogWindow, 2);
        final TypingElectronicSignatureCanvasView text = Viewer.find(dialogWindow, TypingElectronicSignatureCanvasView.class);
        assertNotNull("the typing tab shows its text field", text);
        text.setText("Jane Doe");
        settle(dialogWindow);

        // The accept button sits at the end of the upper half, above the font list.
        final View panel = Viewer.find(dialogWindow, TypingElectronicSignatureLayout.class);
        final StampAnnotation stamp = accept(dialogWindow, panel, panel.getHeight() / 2, StampAnnotation.class);
        assertTrue(stamp.hasBitmap());
        assertEquals("the stamp shows the typed name", (int) text.getPaint().measureText("Jane Doe"), stamp.getBitmap().getWidth());
    }

    @Test
    public void anImagePickedInTheImageTabIsPlacedAsAStampHoldingItsBitmap() throws Exception {
        final File image = File.createTempFile("signature", ".png");
        final Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final View dialogWindow = openDialogOnField();
        switchTab(dialogWindow, 1);
        final ImageElectronicSignatureCanvasView canvas = Viewer.find(dialogWindow, ImageElectronicSignatureCanvasView.class);
        assertNotNull("the image tab shows its canvas", canvas);
        canvas.performClick();
        final ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a tap on the canvas opens the image picker", chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle(dialogWindow);

        final View panel = Viewer.find(dialogWindow, ImageElectronicSignatureLayout.class);
        final StampAnnotation stamp = accept(dialogWindow, panel, panel.getHeight(), StampAnnotation.class);
        assertTrue(stamp.hasBitmap());
        assertEquals(Color.BLUE, stamp.getBitmap().getPixel(40, 20));
        assertEquals(2f, stamp.getBoundingBox().width() / -stamp.getBoundingBox().height(), 0.05f);
    }
}
