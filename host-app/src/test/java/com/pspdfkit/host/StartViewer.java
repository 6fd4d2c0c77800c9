package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host launches the SDK's viewer activity on a PDF, as a device would, and the
 * activity's window is written to a PNG. The PDF is the file named by -Dpdf, else the sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartViewer {

    @Test
    public void startsTheViewerOnThePdfAndWritesAScreenshot() throws Exception {
        final File pdf = pdfFile();
        final Intent intent = PdfActivityIntentBuilder.fromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(pdf)).build();
        final ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class, intent).setup();
        final PdfActivity activity = controller.get();
        for (int i = 0; i < 50 && activity.getDocument() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the document loads", activity.getDocument());
        assertEquals(0, activity.getPageIndex());
        // Pages render in the background and are shown from the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        final View window = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        final File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Screenshot of the viewer: " + out.getAbsolutePath());
    }

    private static File pdfFile() throws Exception {
        final String given = System.getProperty("pdf", "");
        if (!given.isEmpty() && !given.startsWith("$")) return new File(given).getAbsoluteFile();
        final File sample = File.createTempFile("sample", ".pdf");
        try (InputStream in = StartViewer.class.getResourceAsStream("/sample.pdf")) {
            Files.copy(in, sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return sample;
    }
}
