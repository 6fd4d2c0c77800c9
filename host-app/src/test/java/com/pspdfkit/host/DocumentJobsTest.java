package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.appcompat.app.AlertDialog;

import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Jobs on the document of the started viewer (the three-page sample): print, share a copy, select, copy and unselect text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DocumentJobsTest.PrintSpooler.class)
public class DocumentJobsTest {
    private PdfActivity activity;

    /** The print framework's side: keeps the last job handed to the print manager. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @Before
    public void startViewer() throws Exception {
        activity = Viewer.start(Viewer.sample(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        BehindTheLicense.enter();
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    private void acceptLatestDialog() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void printingHandsAJobToThePrintFrameworkWhoseAdapterWritesThePages() throws Exception {
        activity.getImplementation().showPrintDialog();
        settle();
        acceptLatestDialog();
        assertNotNull(PrintSpooler.adapter);
        assertEquals(activity.getDocument().getTitle(), PrintSpooler.jobName);

        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        PrintSpooler.adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build(),
            new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                    info[0] = documentInfo;
                }
            }, new Bundle());
        for (int i = 0; i < 20 && info[0] == null; i++) settle();
        assertEquals(3, info[0].getPageCount());

        final File output = File.createTempFile("printed", ".pdf");
        final PageRange[][] written = new PageRange[1][];
        // The writer's data sink closes the stream over the descriptor when it is done.
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_WRITE);
        PrintSpooler.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
            new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    written[0] = pages;
                }
            });
        for (int i = 0; i < 20 && written[0] == null; i++) settle();
        assertNotNull(written[0]);
        try (PDDocument printed = Loader.loadPDF(output)) {
            assertEquals(3, printed.getNumberOfPages());
        }
    }

    @Test
    public void savingACopyWritesItAndSharesItsUri() throws Exception {
        activity.getDocument().getAnnotationProvider().addAnnotationToPage(new SquareAnnotation(0, new RectF(50, 150, 150, 50)));
        activity.getImplementation().showSaveAsDialog();
        settle();
        acceptLatestDialog();
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) settle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", copy.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(copy, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            File written = new File(DocumentSharingProvider.getSharedFileDirectory(activity), cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(written.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            try (PDDocument shared = Loader.loadPDF(written)) {
                assertEquals(3, shared.getNumberOfPages());
                assertTrue(shared.getPage(0).getAnnotations().stream().anyMatch(annotation -> "Square".equals(annotation.getSubtype())));
            }
        }
    }

    /** Presses the page at the PDF point for {@code holdMillis}, through the window. */
    private void pressPage(PageLayout page, float pdfX, float pdfY, long holdMillis) throws InterruptedException {
        float[] point = {pdfX, pdfY};
        page.getPdfToViewTransformation(null).mapPoints(point);
        int[] location = new int[2];
        page.getLocationInWindow(location);
        Viewer.press(activity.getWindow().getDecorView(), location[0] + point[0], location[1] + point[1], holdMillis);
        settle();
    }

    @Test
    public void aLongPressSelectsAWordAnotherLongPressTheNextCopyAndATapBesideTheTextEndIt() throws Exception {
        // the second page: the first one's words lie under a link
        activity.setPageIndex(1);
        settle();
        InternalPdfDocument document = (InternalPdfDocument) activity.getDocument();
        List<RectF> words = document.getPageTextRects(1);
        RectF first = words.get(0);
        RectF last = words.get(words.size() - 1);
        String[] texts = document.getPageText(1).trim().split("\\s+");
        DocumentView documentView = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class);
        PageLayout page = documentView.getChildWithPageIndex(1);

        pressPage(page, first.centerX(), first.centerY(), 1000);
        assertEquals(texts[0], documentView.getTextSelection().text);
        pressPage(page, last.right - 2, last.centerY(), 1000);
        assertEquals(texts[texts.length - 1], documentView.getTextSelection().text);

        View copy = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (copy == null) copy = Viewer.findText(root, "Copy");
        }
        assertNotNull(copy);
        copy.performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(texts[texts.length - 1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pressPage(page, first.centerX(), first.centerY(), 1000);
        assertNotNull(documentView.getTextSelection());
        pressPage(page, document.getPageSize(1).width / 2, 100, 50);
        assertNull(documentView.getTextSelection());
        assertEquals(DocumentView.InteractionMode.NONE, documentView.getInteractionMode());
    }
}
