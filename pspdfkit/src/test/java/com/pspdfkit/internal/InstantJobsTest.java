/*
 * Instant documents are opened through a client against an in-process sync server, and these tests
 * check that they exchange annotations, finish each sync and accept or refuse new tokens. Setup
 * grants every license feature through the global Modules.features hook, then uploads a fresh
 * one-page PDF built with PDFBox under a random id; teardown clears the hook. Each test opens one
 * or two documents on that id with tokens from issueJwt. Annotations move between two documents
 * only through syncs: the writer syncs first, then the reader syncs to pull. Tests that wait on
 * asynchronous results poll with short sleeps or idle the main looper by hand.
 */
package com.pspdfkit.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.instant.client.InstantClient;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.InProcessSyncServer;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.Features;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.observers.TestObserver;

/** Instant documents opened through the client on the in-process sync server. */
@RunWith(RobolectricTestRunner.class)
public class InstantJobsTest {
    private static final String SERVER_URL = "http://localhost:" + Integer.getInteger("instant.port", 5000);
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server object
     * for the shared URL.
     */
    private final InProcessSyncServer server = InProcessSyncServer.forUrl(SERVER_URL);
    /**
     * A random id per test keeps each test's uploaded document, and the annotations synced into
     * it, apart from the other tests.
     */
    private final String documentId = UUID.randomUUID().toString();

    @Before
    public void putDocumentOnTheServer() throws Exception {
        // Replaces the global features hook so every license check passes. Because this is static
        // state shared by all tests in the JVM, restoreLicense must undo it.
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                return true;
            }
        };
        // Saves a one-page PDF into memory, so the server receives its bytes without a file on
        // disk.
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            pdf.addPage(new PDPage());
            pdf.save(out);
            // The upload must finish before any test opens the id, which @Before guarantees.
            server.putDocument(documentId, out.toByteArray());
        }
    }

    @After
    public void restoreLicense() {
        // Clears the hook after each test so later tests do not inherit the all-granting license.
        Modules.features = null;
    }

    @Test
    public void annotationAddedInOneDocumentAppearsInTheOtherAfterASync() {
        InstantClient client = InstantClient.create(context, SERVER_URL);
        // Both documents use tokens for the same id with the same second argument, so they point
        // at the same server document.
        InstantPdfDocument first = client.openDocument(server.issueJwt(documentId, "review"));
        InstantPdfDocument second = client.openDocument(server.issueJwt(documentId, "review"));

        // RectF is (left, top, right, bottom) in page coordinates where y grows upward, so top 200
        // is above bottom 150, making a 50 by 50 box.
        first.getAnnotationProvider().addAnnotationToPage(new SquareAnnotation(0, new RectF(10, 200, 60, 150)));
        // Order matters: first must push its change before second pulls. blockingSubscribe waits
        // for each sync to end.
        first.syncAnnotationsAsync().blockingSubscribe();
        second.syncAnnotationsAsync().blockingSubscribe();

        List<Annotation> received = second.getAnnotationProvider().getAnnotations(0);
        // Exactly one annotation must arrive, with the same type, page and box that were added to
        // the other document.
        assertEquals(1, received.size());
        assertTrue(received.get(0) instanceof SquareAnnotation);
        assertEquals(0, received.get(0).getPageIndex());
        assertEquals(new RectF(10, 200, 60, 150), received.get(0).getBoundingBox());
    }

    @Test
    public void everySyncSubscriptionHearsItsSyncEnd() throws InterruptedException {
        InstantPdfDocument document = InstantClient.create(context, SERVER_URL).openDocument(server.issueJwt(documentId, "review"));
        // Forty syncs in a row make it likely that a subscription which misses its end event gets
        // caught. await returns false on a five-second timeout, and assertTrue then fails.
        for (int i = 0; i < 40; i++) {
            assertTrue(document.syncAnnotationsAsync().test().await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void imageStampReceivedFromTheServerShowsItsAssetOnceLoaded() throws InterruptedException {
        InstantClient client = InstantClient.create(context, SERVER_URL);
        InstantPdfDocument first = client.openDocument(server.issueJwt(documentId, "review"));
        InstantPdfDocument second = client.openDocument(server.issueJwt(documentId, "review"));
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // eraseColor fills all 20x20 pixels, so any pixel checked later must be red.
        image.eraseColor(Color.RED);

        first.getAnnotationProvider().addAnnotationToPage(new StampAnnotation(0, new RectF(10, 200, 60, 150), image));
        first.syncAnnotationsAsync().blockingSubscribe();
        second.syncAnnotationsAsync().blockingSubscribe();

        // The cast and get(0) throw if the synced annotation is missing or is not a stamp.
        StampAnnotation received = (StampAnnotation) second.getAnnotationProvider().getAnnotations(0).get(0);
        // The image asset loads after the annotation arrives, so this polls every 10 ms for up to
        // 500 rounds, about 5 seconds. If the bitmap is still null afterwards, getPixel throws and
        // the test fails.
        for (int i = 0; i < 500 && received.getBitmap() == null; i++) {
            Thread.sleep(10);
        }
        // Pixel (10,10) sits in the middle of the 20x20 image.
        assertEquals(Color.RED, received.getBitmap().getPixel(10, 10));
    }

    @Test
    public void reauthenticationAcceptsANewTokenAndRefusesOneForAnotherDocument() throws InterruptedException {
        InstantPdfDocument document = InstantClient.create(context, SERVER_URL).openDocument(server.issueJwt(documentId, "review"));

        // Both requests start before the looper runs. The second token is issued for the id
        // "another", not for the uploaded document.
        TestObserver<Void> renewed = document.reauthenticateWithJwtAsync(server.issueJwt(documentId, "review")).test();
        TestObserver<Void> refused = document.reauthenticateWithJwtAsync(server.issueJwt("another", "review")).test();
        // Robolectric runs main-looper tasks only when the looper is idled, so each round waits 10
        // ms for the renewal and then idles the looper. It stops as soon as the renewal ends, or
        // after 500 rounds.
        for (int i = 0; i < 500 && !renewed.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        renewed.assertComplete();
        // The token for the other id must end in an InstantException, not in success.
        refused.assertError(InstantException.class);
    }
}
