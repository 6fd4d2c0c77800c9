package com.pspdfkit.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host's side of the viewer tests: starting the viewer on a PDF, letting it run, finding and touching its views. */
final class Viewer {
    private Viewer() {
    }

    /** The sample (three pages, a link on the first to the third) as a file. */
    static File sample() throws Exception {
        final File sample = File.createTempFile("sample", ".pdf");
        try (InputStream in = Viewer.class.getResourceAsStream("/sample.pdf")) {
            Files.copy(in, sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return sample;
    }

    /** Starts the viewer activity on the file as the host app does, and waits for its document. */
    static PdfActivity start(File pdf, PdfActivityConfiguration configuration) throws Exception {
        return shown(launch(pdf, configuration).get());
    }

    /** Starts the viewer activity on the file as the host app does; the controller recreates it. */
    static ActivityController<PdfActivity> launch(File pdf, PdfActivityConfiguration configuration) {
        return Robolectric.buildActivity(PdfActivity.class,
            PdfActivityIntentBuilder.fromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(pdf))
                .configuration(configuration)
                .build()).setup();
    }

    /** Waits until the activity shows its document. */
    static PdfActivity shown(PdfActivity activity) throws Exception {
        for (int i = 0; i < 50 && activity.getDocument() == null; i++) settle(activity);
        assertNotNull(activity.getDocument());
        settle(activity);
        return activity;
    }

    /** Runs the main thread for half a second, drawing a frame of the window each 50 ms as a display would. */
    static void settle(Activity activity) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /**
     * From now on frames come every 16 ms of the main thread's clock, as from a display, instead of as soon as asked for:
     * a view that lays itself out again on every layout then leaves a layout requested after settling, where it would
     * otherwise keep the main thread from ever idling.
     */
    static void framesEvery16Millis() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The shown view of the class in the tree under {@code view}, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under {@code root} that is a text view showing {@code text}. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down and up again after {@code holdMillis} at the point of the view. */
    static void press(View view, float x, float y, long holdMillis) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, downTime, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(holdMillis, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, downTime, x, y);
    }

    static void tap(View view, float x, float y) {
        press(view, x, y, 50);
    }

    /** The annotations of the shown document's first page but the sample's own link. */
    static List<Annotation> firstPageAnnotations(PdfActivity activity) {
        List<Annotation> annotations = new ArrayList<>(activity.getDocument().getAnnotationProvider().getAnnotations(0));
        annotations.removeIf(annotation -> annotation.getType() == AnnotationType.LINK);
        return annotations;
    }

    /** The page layout showing the page, or null. */
    static PageLayout page(View view, int pageIndex) {
        if (view instanceof PageLayout && ((PageLayout) view).hasState() && ((PageLayout) view).getState().getPageIndex() == pageIndex) {
            return (PageLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PageLayout found = page(((ViewGroup) view).getChildAt(i), pageIndex);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the window along PDF points of the page: down at the first, moves to the others, up at the last (one point: a tap); a frame is drawn after each, as a display would. */
    static void touchPage(Activity activity, int pageIndex, float... pdfPoints) throws InterruptedException {
        PageLayout page = page(activity.getWindow().getDecorView(), pageIndex);
        assertNotNull(page);
        Matrix pdfToView = page.getPdfToViewTransformation(null);
        int[] origin = new int[2];
        page.getLocationInWindow(origin);
        View window = activity.getWindow().getDecorView();
        long downTime = SystemClock.uptimeMillis();
        int last = pdfPoints.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            float[] point = {pdfPoints[2 * i], pdfPoints[2 * i + 1]};
            pdfToView.mapPoints(point);
            touch(window, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, downTime, origin[0] + point[0], origin[1] + point[1]);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        float[] point = {pdfPoints[2 * last], pdfPoints[2 * last + 1]};
        pdfToView.mapPoints(point);
        touch(window, MotionEvent.ACTION_UP, downTime, origin[0] + point[0], origin[1] + point[1]);
        settle(activity);
    }

    /** The menu the activity fills for its action bar. */
    static Menu optionsMenu(PdfActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
