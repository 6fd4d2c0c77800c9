/*
 * Exercises the viewer's signature jobs under Robolectric with native graphics: drawing, typing or
 * picking an image in the electronic signature dialog, saving and deleting a stored signature, how
 * the license changes what a tap on the field opens, signing through the signer dialog, and the
 * info dialog's verdict on a signed field. Each test builds a one-page PDF with PDFBox, starts the
 * viewer on it and taps the centre of the field. Helpers then find views in the dialog window and
 * tap at points worked out from their layout, settling and drawing the window in between. Digital
 * signatures are checked with BouncyCastle against a freshly generated certificate.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureLayout;
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog;
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialogLayout;
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureLayout;
import com.pspdfkit.internal.ui.dialog.signatures.SignaturePickerDialogLayout;
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView;
import com.pspdfkit.internal.ui.dialog.signatures.TypingElectronicSignatureCanvasView;
import com.pspdfkit.internal.ui.dialog.signatures.TypingElectronicSignatureLayout;
import com.pspdfkit.listeners.DocumentSigningListener;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.SignatureMetadata;
import com.pspdfkit.signatures.TrustedKeyStore;
import com.pspdfkit.signatures.signers.MemorySigner;
import com.pspdfkit.signatures.signers.Pkcs12Signer;
import com.pspdfkit.signatures.signers.SignerOptions;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.signatures.SignatureSignerDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Signature jobs in the started viewer, behind the license of electronic and digital signatures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobsTest {
    /**
     * Field box in PDF page coordinates, where y grows upward, so top 300 lies above bottom 240:
     * the field is 200 wide and 60 high, and its centre is (200, 270).
     */
    private static final RectF FIELD = new RectF(100, 300, 300, 240);

    /**
     * Viewer of the running test; it is set by each test or by openDialogOnField, and read by the
     * helpers for resources, the document and settling.
     */
    private PdfActivity activity;

    /**
     * Runs after each test so that the license state, the registered signers and the trusted
     * certificates, all held outside the test instance, do not carry over into the next test.
     */
    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
        SignatureManager.clearSigners();
        TrustedKeyStore.INSTANCE.clearTrustedCertificates();
    }

    /** One page with an unsigned signature field over {@link #FIELD}. */
    private static File signatureFieldPdf() throws Exception {
        // A new temp file per call, so each viewer start gets an unsigned copy.
        final File file = File.createTempFile("signature-field", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDPage page = new PDPage(PDRectangle.LETTER);
            pdf.addPage(page);
            final PDAcroForm form = new PDAcroForm(pdf);
            pdf.getDocumentCatalog().setAcroForm(form);
            final PDSignatureField field = new PDSignatureField(form);
            field.setPartialName("signature");
            final PDAnnotationWidget widget = field.getWidgets().get(0);
            // PDFBox takes the lower-left corner plus a size, so FIELD becomes (100, 240) with
            // width 200 and height 60 (300 − 240).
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
        // Every event of one gesture must share the downTime of its ACTION_DOWN; the event time is
        // now, and the meta state is 0.
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled only after dispatch, once the view no longer needs the event.
        event.recycle();
    }

    /** Lets the viewer run and draws a frame of the dialog's window too: compose lays out its views when drawn. */
    private void settle(View dialogWindow) throws InterruptedException {
        // Three rounds give work posted by one frame a chance to run, and to be laid out, in the
        // next.
        for (int i = 0; i < 3; i++) {
            Viewer.settle(activity);
            dialogWindow.draw(new Canvas(Bitmap.createBitmap(dialogWindow.getWidth(), dialogWindow.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Starts the viewer behind the license on a field, taps the field and returns the window of the signature dialog it opens. */
    private View openDialogOnField() throws Exception {
        BehindTheLicense.enter();
        activity = Viewer.start(signatureFieldPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        return tapField();
    }

    /** Taps the field and returns the window of the signature dialog it opens. */
    private View tapField() throws InterruptedException {
        // Touches the page at the field centre, (200, 270) in page coordinates.
        Viewer.touchPage(activity, 0, FIELD.centerX(), FIELD.centerY());
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ElectronicSignatureDialog.FRAGMENT_TAG);
        assertNotNull("the tap on the field opens the signature dialog", dialog);
        final View dialogWindow = dialog.requireDialog().getWindow().getDecorView();
        settle(dialogWindow);
        return dialogWindow;
    }

    /** Draws a zigzag on the drawing canvas of the dialog. */
    private void draw(View dialogWindow) throws InterruptedException {
        // Uses the drawing tab, which is open by default, so callers that want another tab switch
        // after this helper or skip it.
        final DrawElectronicSignatureCanvasView canvas = Viewer.find(dialogWindow, DrawElectronicSignatureCanvasView.class);
        assertNotNull("the dialog opens on the drawing canvas", canvas);
        final long downTime = SystemClock.uptimeMillis();
        final float width = canvas.getWidth(), height = canvas.getHeight();
        touch(canvas, MotionEvent.ACTION_DOWN, downTime, width * 0.2f, height * 0.5f);
        // Twenty moves step x from 0.23 to 0.80 of the width in steps of 0.03, while y alternates
        // between 0.4 (odd i) and 0.6 (even i) of the height, which gives a zigzag stroke.
        for (int i = 1; i <= 20; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, downTime, width * (0.2f + 0.03f * i), height * (0.5f + (i % 2 == 0 ? 0.1f : -0.1f)));
        }
        touch(canvas, MotionEvent.ACTION_UP, downTime, width * 0.8f, height * 0.5f);
        settle(dialogWindow);
    }

    /** Taps the tab at the index of the default modes (draw, image, type) in the row above the creation panel. */
    private void switchTab(View dialogWindow, int index) throws InterruptedException {
        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        // The tab row lies above the panel's parent, so the position is read from the parent and
        // the panel gives only the width.
        final int[] location = new int[2];
        ((View) panel.getParent()).getLocationInWindow(location);
        final float density = activity.getResources().getDisplayMetrics().density;
        // Assumes three tabs of equal width: index 2 taps at 2.5/3, about 83% of the width; y is
        // 24dp above the top of the parent.
        Viewer.tap(dialogWindow, location[0] + panel.getWidth() * (index + 0.5f) / 3, location[1] - 24 * density);
        settle(dialogWindow);
    }

    /** Taps the accept button, which sits at the end of the panel a margin above the given bottom of the panel. */
    private <T extends Annotation> T accept(View dialogWindow, View panel, int bottom, Class<T> placedClass) throws InterruptedException {
        final int[] location = new int[2];
        panel.getLocationInWindow(location);
        final float density = activity.getResources().getDisplayMetrics().density;
        final float margin = activity.getResources().getDimension(com.pspdfkit.R.dimen.pspdf__signatures_fab_margin);
        // The tap lands 28dp in from the corner inset by the margin, the middle of a button 56dp
        // across; bottom lets callers use a point other than the panel's bottom edge.
        Viewer.tap(dialogWindow, location[0] + panel.getWidth() - margin - 28 * density, location[1] + bottom - margin - 28 * density);
        Viewer.settle(activity);

        // Only annotations of the expected class are counted, so exactly one must have been placed
        // on page 0.
        final List<Annotation> placed = new ArrayList<>();
        for (Annotation annotation : activity.getDocument().getAnnotationProvider().getAnnotations(0)) {
            if (placedClass.isInstance(annotation)) placed.add(annotation);
        }
        assertEquals(1, placed.size());
        final RectF box = placed.get(0).getBoundingBox();
        // A tolerance of 2 points on each side; min and max are used because a PDF RectF can hold
        // top above bottom, so a box with top 295 and bottom 245 passes.
        assertTrue("the signature lies in the field: " + box, box.left >= FIELD.left - 2 && box.right <= FIELD.right + 2
            && Math.max(box.top, box.bottom) <= FIELD.top + 2 && Math.min(box.top, box.bottom) >= FIELD.bottom - 2);
        return placedClass.cast(placed.get(0));
    }

    /**
     * The drawn stroke must come back as an ink annotation that is flagged as a signature.
     */
    @Test
    public void tapOnSignatureFieldDrawsAndPlacesInkSignature() throws Exception {
        final View dialogWindow = openDialogOnField();
        draw(dialogWindow);

        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        assertTrue(accept(dialogWindow, panel, panel.getHeight(), InkAnnotation.class).isSignature());
    }

    /**
     * Switches to the third tab and types a name; the stamp's bitmap must be exactly as wide as
     * the text's measured width, cut to an int.
     */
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
        // Half the panel height is used as the bottom, because in this tab the button sits in the
        // upper half.
        final StampAnnotation stamp = accept(dialogWindow, panel, panel.getHeight() / 2, StampAnnotation.class);
        assertTrue(stamp.hasBitmap());
        assertEquals("the stamp shows the typed name", (int) text.getPaint().measureText("Jane Doe"), stamp.getBitmap().getWidth());
    }

    @Test
    public void anImagePickedInTheImageTabIsPlacedAsAStampHoldingItsBitmap() throws Exception {
        // An 80×40 PNG filled with blue goes in as the picked image.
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
        // Robolectric's shadow hands the file URI back as the picker's result without running any
        // picker activity.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle(dialogWindow);

        final View panel = Viewer.find(dialogWindow, ImageElectronicSignatureLayout.class);
        final StampAnnotation stamp = accept(dialogWindow, panel, panel.getHeight(), StampAnnotation.class);
        assertTrue(stamp.hasBitmap());
        // Pixel (40, 20) is the middle of the 80×40 image, so the stamp must keep its content.
        assertEquals(Color.BLUE, stamp.getBitmap().getPixel(40, 20));
        // Height is negated because the box's top lies above its bottom in page coordinates; 80/40
        // gives the expected aspect ratio of 2, within 0.05.
        assertEquals(2f, stamp.getBoundingBox().width() / -stamp.getBoundingBox().height(), 0.05f);
    }

    @Test
    public void theLicenseDecidesWhatATapOnTheFieldOpens() throws Exception {
        // With no signature feature licensed the tap must open nothing; the second part changes
        // the license on the same viewer and taps again.
        BehindTheLicense.enter(NativeSignatureFeatureAvailability.NONE);
        activity = Viewer.start(signatureFieldPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        Viewer.touchPage(activity, 0, FIELD.centerX(), FIELD.centerY());
        assertNull("without signatures in the license nothing opens",
            activity.getSupportFragmentManager().findFragmentByTag(ElectronicSignatureDialog.FRAGMENT_TAG));

        BehindTheLicense.enter(NativeSignatureFeatureAvailability.LEGACYSIGNATURES);
        assertNotNull("legacy signatures open the signature picker", Viewer.find(tapField(), SignaturePickerDialogLayout.class));
    }

    /** The compose node with the test tag in the tree under {@code view}, or null. */
    private static SemanticsNode tagged(View view, String tag) {
        // Only shown compose roots are searched, so trees of hidden windows do not match; the
        // search is depth-first and returns the first match found.
        if (view instanceof ViewRootForTest && view.isShown()) {
            final SemanticsNode found = tagged(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), tag);
            if (found != null) return found;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final SemanticsNode found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches the unmerged semantics node whose test tag equals tag, checking the node before its
     * children.
     */
    private static SemanticsNode tagged(SemanticsNode node, String tag) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getTestTag())
            && tag.equals(node.getConfig().get(SemanticsProperties.INSTANCE.getTestTag()))) return node;
        for (SemanticsNode child : node.getChildren()) {
            final SemanticsNode found = tagged(child, tag);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aSavedSignatureIsOfferedInTheNextDialogUntilItIsDeleted() throws Exception {
        // Saves a drawn signature, checks that the next dialog lists it, deletes it with a long
        // press and the delete button, then checks that a fresh dialog falls back to the drawing
        // canvas.
        View dialogWindow = openDialogOnField();
        draw(dialogWindow);
        // The save check box leads the row of the save choice.
        final Rect save = tagged(dialogWindow, "PSPDF_SAVE_SIGNATURE").getBoundsInWindow();
        // Taps half a row height in from the row's left edge, the centre of a square check box as
        // tall as the row.
        Viewer.tap(dialogWindow, save.getLeft() + save.getHeight() / 2, save.getTop() + save.getHeight() / 2);
        settle(dialogWindow);
        final View panel = Viewer.find(dialogWindow, DrawElectronicSignatureLayout.class);
        accept(dialogWindow, panel, panel.getHeight(), InkAnnotation.class);

        dialogWindow = tapField();
        final View saved = Viewer.find(dialogWindow, SignatureView.class);
        assertNotNull("the next dialog offers the saved signature", saved);
        // A long press checks it; the delete button then sits at the end of the list.
        final int[] location = new int[2];
        saved.getLocationInWindow(location);
        final long downTime = SystemClock.uptimeMillis();
        // The two settles between down and up let time pass so the press is held long enough to
        // count as a long press rather than a tap.
        touch(dialogWindow, MotionEvent.ACTION_DOWN, downTime, location[0] + saved.getWidth() / 2f, location[1] + saved.getHeight() / 2f);
        Viewer.settle(activity);
        Viewer.settle(activity);
        touch(dialogWindow, MotionEvent.ACTION_UP, downTime, location[0] + saved.getWidth() / 2f, location[1] + saved.getHeight() / 2f);
        settle(dialogWindow);
        final View list = Viewer.find(dialogWindow, ElectronicSignatureDialogLayout.class);
        list.getLocationInWindow(location);
        // Same corner offset as in accept: the margin plus 28dp from the bottom-right corner of
        // the list.
        final float fabCenter = activity.getResources().getDimension(R.dimen.pspdf__signatures_fab_margin)
            + 28 * activity.getResources().getDisplayMetrics().density;
        Viewer.tap(dialogWindow, location[0] + list.getWidth() - fabCenter, location[1] + list.getHeight() - fabCenter);
        settle(dialogWindow);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ElectronicSignatureDialog.FRAGMENT_TAG)).dismiss();
        Viewer.settle(activity);

        dialogWindow = tapField();
        assertNull("the deleted signature is gone", Viewer.find(dialogWindow, SignatureView.class));
        assertNotNull(Viewer.find(dialogWindow, DrawElectronicSignatureCanvasView.class));
    }

    private static KeyPair keyPair() throws Exception {
        // A new 2048-bit RSA pair per call, so no key is shared between tests.
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate for the key, made with BouncyCastle. */
    private static X509Certificate certificate(KeyPair keys, String name) throws Exception {
        final X500Name subject = new X500Name("CN=" + name);
        final Date now = new Date();
        // Self-signed: the issuer and subject are the same name. The serial is the current time in
        // milliseconds, and the certificate is valid from one minute before now until 24 hours
        // after (86,400,000 ms).
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()),
            new Date(now.getTime() - 60_000), new Date(now.getTime() + 86_400_000L), subject, keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    @Test
    public void theSignerDialogSignsTheFieldWithARegisteredSigner() throws Exception {
        // Writes the key and certificate to a PKCS#12 file protected by the same password as the
        // key entry, registers a signer for it, then signs through the dialog and checks the
        // written signature with BouncyCastle.
        final KeyPair keys = keyPair();
        final X509Certificate certificate = certificate(keys, "Dialog Signer");
        final KeyStore p12 = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store before the key entry is added.
        p12.load(null, null);
        p12.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[] {certificate});
        final File p12File = File.createTempFile("signer", ".p12");
        try (FileOutputStream out = new FileOutputStream(p12File)) {
            p12.store(out, "secret".toCharArray());
        }
        final Pkcs12Signer signer = new Pkcs12Signer("Dialog Signer", Uri.fromFile(p12File));
        SignatureManager.addSigner("dialog signer", signer);
        BehindTheLicense.enter();
        activity = Viewer.start(signatureFieldPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        final SignatureFormField field = (SignatureFormField) activity.getDocument().getFormProvider().getFormFieldWithFullyQualifiedName("signature");
        // Holds whichever callback fires first: a Uri on success, the Throwable on error, or the
        // string "cancelled".
        final AtomicReference<Object> outcome = new AtomicReference<>();
        SignatureSignerDialog.show(activity.getSupportFragmentManager(), new SignatureSignerDialog.Options.Builder(activity.getDocument(), field, signer).build(),
            new DocumentSigningListener() {
                @Override
                public void onDocumentSigned(Uri signedDocumentUri) {
                    outcome.set(signedDocumentUri);
                }

                @Override
                public void onDocumentSigningError(Throwable error) {
                    outcome.set(error);
                }

                @Override
                public void onSigningCancelled() {
                    outcome.set("cancelled");
                }
            });
        Viewer.settle(activity);

        // The dialog asks for the password of the PKCS#12 file.
        DialogFragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignatureSignerDialog) dialog = (DialogFragment) fragment;
        }
        assertNotNull(dialog);
        final View dialogWindow = dialog.requireDialog().getWindow().getDecorView();
        ((TextView) dialogWindow.findViewById(R.id.pspdf__signature_password_edittext)).setText("secret");
        dialogWindow.findViewById(R.id.pspdf__signature_sign_button).performClick();
        // Settles up to 20 times until a callback has fired; the assertion below prints whatever
        // arrived.
        for (int i = 0; i < 20 && outcome.get() == null; i++) Viewer.settle(activity);

        assertTrue("signed: " + outcome.get(), outcome.get() instanceof Uri);
        final byte[] bytes = Files.readAllBytes(new File(((Uri) outcome.get()).getPath()).toPath());
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            final PDSignature signature = pdf.getLastSignatureDictionary();
            // A byte range lists two (offset, length) pairs, so the second offset plus its length
            // equals the file length only when the signature covers the file up to its last byte.
            assertEquals(bytes.length, signature.getByteRange()[2] + signature.getByteRange()[3]);
            // The signed content is the file without the gap holding the signature; the gap's
            // contents parse as a CMS ContentInfo whose first signer must verify against the
            // certificate.
            final CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
                ContentInfo.getInstance(new ASN1InputStream(signature.getContents(bytes)).readObject()));
            assertTrue(cms.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
    }

    /** The field signed by "Jane Signer" through the signing API, for the reason "Approved". */
    private static File signedPdf(KeyPair keys, X509Certificate certificate) throws Exception {
        // Signs outside the viewer, writing straight to the output stream; blockingAwait keeps the
        // stream open until signing completes.
        final File file = File.createTempFile("signed", ".pdf");
        final PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(signatureFieldPdf()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            new MemorySigner("Jane Signer", new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {certificate}))
                .signFormFieldAsync(new SignerOptions.Builder((SignatureFormField) document.getFormProvider().getFormFieldWithFullyQualifiedName("signature"), out)
                    .signatureMetadata(new SignatureMetadata.Builder().signatureReason("Approved").build()).build())
                .blockingAwait();
        }
        return file;
    }

    /** Taps the signed field and checks the info dialog: the title in the status' colour, the summary naming the signer. */
    private void assertSignatureInfo(int statusColor) throws InterruptedException {
        // Works on whatever dialog opened last, so it must be called with no other dialog showing.
        Viewer.touchPage(activity, 0, FIELD.centerX(), FIELD.centerY());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView summary = dialog.getWindow().getDecorView().findViewById(R.id.pspdf__signature_info_summary);
        // The summary is filled in later, so it waits up to 10 settles for text to appear.
        for (int i = 0; i < 10 && summary.getText().length() == 0; i++) Viewer.settle(activity);
        assertTrue(summary.getText().toString(), summary.getText().toString().startsWith("Signed by Jane Signer on "));
        final View title = Viewer.find(dialog.getWindow().getDecorView(), DialogTitleView.class);
        // The verdict is read from the title's background, which must be a plain ColorDrawable.
        assertEquals(activity.getColor(statusColor), ((ColorDrawable) title.getBackground()).getColor());
        dialog.dismiss();
    }

    @Test
    public void aTapOnASignedFieldShowsWhetherItsSignatureHolds() throws Exception {
        // Checks three outcomes on one signed file: green while the certificate is trusted, yellow
        // once the trust is cleared, and red after a signed byte is changed.
        final KeyPair keys = keyPair();
        final X509Certificate certificate = certificate(keys, "Jane Signer");
        BehindTheLicense.enter();
        final File signed = signedPdf(keys, certificate);
        SignatureManager.addTrustedCertificate(certificate);
        activity = Viewer.start(signed, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        assertSignatureInfo(R.color.pspdf__color_signature_green);
        // The viewer stays open; the next tap re-reads the trust state.
        SignatureManager.clearTrustedCertificates();
        assertSignatureInfo(R.color.pspdf__color_signature_yellow);

        // The reason changed in the file after signing.
        final String text = new String(Files.readAllBytes(signed.toPath()), StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char and back, so the binary parts survive the round
        // trip.
        assertTrue(text.contains("(Approved)"));
        // Both words have eight letters, so every byte offset and the byte range still fit, and
        // only signed content changes.
        Files.write(signed.toPath(), text.replace("(Approved)", "(Rejected)").getBytes(StandardCharsets.ISO_8859_1));
        activity = Viewer.start(signed, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        assertSignatureInfo(R.color.pspdf__color_signature_red);
    }
}
