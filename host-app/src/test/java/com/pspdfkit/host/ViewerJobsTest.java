package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** Jobs of the started viewer on the sample (three pages): paging, zoom, page layout and scroll direction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
    private PdfActivity activity;

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void startViewer() throws Exception {
        start(new PdfConfiguration.Builder().build());
    }

    private void start(PdfConfiguration configuration) throws Exception {
        start(new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).configuration(configuration).build());
    }

    private void start(PdfActivityConfiguration configuration) throws Exception {
        final File sample = File.createTempFile("sample", ".pdf");
        try (InputStream in = ViewerJobsTest.class.getResourceAsStream("/sample.pdf")) {
            Files.copy(in, sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity = Robolectric.buildActivity(PdfActivity.class,
            PdfActivityIntentBuilder.fromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(sample))
                .configuration(configuration)
                .build()).setup().get();
        for (int i = 0; i < 50 && activity.getDocument() == null; i++) settle();
        assertNotNull(activity.getDocument());
        settle();
    }

    @Test
    public void pagingToAPageShowsIt() throws Exception {
        activity.setPageIndex(2);
        settle();
        assertEquals(2, activity.getPageIndex());
        activity.setPageIndex(1);
        settle();
        assertEquals(1, activity.getPageIndex());
    }

    @Test
    public void zoomingScalesThePage() throws Exception {
        assertEquals(1f, activity.getPdfFragment().getZoomScale(0), 0.01f);
        activity.getPdfFragment().zoomBy(100, 100, 0, 2f, 0);
        settle();
        assertEquals(2f, activity.getPdfFragment().getZoomScale(0), 0.01f);
    }

    @Test
    public void aDoublePageLayoutScrollingSidewaysPairsThePagesAfterTheFirst() throws Exception {
        start(new PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE).scrollMode(PageScrollMode.PER_PAGE)
            .scrollDirection(PageScrollDirection.HORIZONTAL).build());
        activity.setPageIndex(1);
        settle();
        assertEquals(2, activity.getPdfFragment().getSiblingPageIndex(1));
        assertEquals(1, activity.getPageIndex());
    }

    /** The menu the activity fills for its action bar. */
    private Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theMenuHoldsTheItemsTheConfigurationEnables() throws Exception {
        Menu menu = optionsMenu();
        assertNotNull(menu.findItem(PdfActivity.MENU_OPTION_SEARCH));
        assertNotNull(menu.findItem(PdfActivity.MENU_OPTION_OUTLINE));
        assertNotNull(menu.findItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID));

        start(new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).setThumbnailGridEnabled(false).build());
        menu = optionsMenu();
        assertNotNull(menu.findItem(PdfActivity.MENU_OPTION_SEARCH));
        assertNull(menu.findItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID));
    }
}
