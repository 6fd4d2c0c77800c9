package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.ui.javascript.PdfFragmentJsPlatformDelegate;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.settings.SettingsDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Jobs of the started viewer on the sample (three pages): paging, zoom, layouts, gestures, menu, settings, script host calls, immersive mode, night theme, right-to-left binding, recreation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
    private PdfActivity activity;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @Before
    public void startViewer() throws Exception {
        start(new PdfConfiguration.Builder().build());
    }

    private void start(PdfConfiguration configuration) throws Exception {
        start(new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).configuration(configuration).build());
    }

    private void start(PdfActivityConfiguration configuration) throws Exception {
        activity = Viewer.start(Viewer.sample(), configuration);
    }

    @Test
    public void pagingToAPageShowsIt() throws Exception {
        activity.setPageIndex(2);
        settle();
        assertEquals(2, activity.getPageIndex());
        assertTrue(activity.getPdfFragment().getVisiblePages().contains(2));
        activity.setPageIndex(1);
        settle();
        assertEquals(1, activity.getPageIndex());
        assertThrows(IllegalArgumentException.class, () -> activity.setPageIndex(3));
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

    @Test
    public void doubleTappingThePageZoomsIn() throws Exception {
        DocumentView documentView = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class);
        Viewer.tap(documentView, documentView.getWidth() / 2f, documentView.getHeight() / 3f);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Viewer.tap(documentView, documentView.getWidth() / 2f, documentView.getHeight() / 3f);
        settle();
        assertTrue(activity.getPdfFragment().getZoomScale(0) > 1.5f);
    }

    @Test
    public void tappingTheSamplesLinkGoesToItsPage() throws Exception {
        LinkAnnotation link = (LinkAnnotation) activity.getDocument().getAnnotationProvider().getAnnotations(0).get(0);
        assertEquals(2, ((GoToAction) link.getAction()).getPageIndex());
        float[] point = {link.getBoundingBox().centerX(), link.getBoundingBox().centerY()};
        activity.getPdfFragment().getViewProjection().getPageToViewTransformation(0, null).mapPoints(point);
        int[] pageOnScreen = new int[2];
        int[] documentOnScreen = new int[2];
        DocumentView documentView = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class);
        Viewer.find(documentView, PageLayout.class).getLocationOnScreen(pageOnScreen);
        documentView.getLocationOnScreen(documentOnScreen);
        Viewer.tap(documentView, point[0] + pageOnScreen[0] - documentOnScreen[0], point[1] + pageOnScreen[1] - documentOnScreen[1]);
        settle();
        assertEquals(2, activity.getPageIndex());
    }

    @Test
    public void pageAndUrlCallsOfAScriptChangeThePageAndOpenTheUrl() throws Exception {
        assertTrue(activity.getDocument().getJavaScriptProvider().isJavaScriptEnabled());
        PdfFragmentJsPlatformDelegate delegate = new PdfFragmentJsPlatformDelegate(activity.getPdfFragment());
        assertTrue(delegate.setPageNumber(2));
        settle();
        assertEquals(2, activity.getPageIndex());
        assertEquals(2, (int) delegate.getPageNumber());

        assertTrue(delegate.launchUrl("https://example.com/help"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/help"), started.getData());
    }

    private Menu optionsMenu() {
        return Viewer.optionsMenu(activity);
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

    @Test
    public void theLicenseHidesTheAnnotationsItemAndRefusesPrintingUntilItAllowsThem() throws Exception {
        assertNull(optionsMenu().findItem(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS));
        assertThrows(InvalidPSPDFKitLicenseException.class, () -> activity.getImplementation().showPrintDialog());
        BehindTheLicense.enter();
        try {
            assertNotNull(optionsMenu().findItem(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS));
        } finally {
            BehindTheLicense.leave();
        }
    }

    @Test
    public void theSettingsDialogChangesScrollDirectionLayoutScreenAwakeAndSnapping() throws Exception {
        activity.onOptionsItemSelected(optionsMenu().findItem(PdfActivity.MENU_OPTION_SETTINGS));
        settle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsDialog.FRAGMENT_TAG)).requireView();
        dialog.findViewById(R.id.pspdf__scroll_horizontal_button).performClick();
        dialog.findViewById(R.id.pspdf__layout_double_button).performClick();
        boolean snapping = PSPDFKitPreferences.get(activity).isSnapToSelfEnabled();
        for (int id : new int[] {R.id.pspdf__screen_awake_switch, R.id.pspdf__snap_to_self_switch}) {
            dialog.findViewById(id).setPressed(true);
            dialog.findViewById(id).performClick();
        }
        assertEquals(!snapping, PSPDFKitPreferences.get(activity).isSnapToSelfEnabled());
        dialog.findViewById(R.id.pspdf__save_settings).performClick();
        settle();
        PdfConfiguration shown = activity.getPdfFragment().getConfiguration();
        assertEquals(PageScrollDirection.HORIZONTAL, shown.getScrollDirection());
        assertEquals(PageLayoutMode.DOUBLE, shown.getLayoutMode());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void savingSettingsWithAnotherLayoutKeepsThePage() throws Exception {
        activity.setPageIndex(2);
        settle();
        activity.onOptionsItemSelected(optionsMenu().findItem(PdfActivity.MENU_OPTION_SETTINGS));
        settle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsDialog.FRAGMENT_TAG)).requireView();
        dialog.findViewById(R.id.pspdf__transition_continuous_button).performClick();
        dialog.findViewById(R.id.pspdf__scroll_vertical_button).performClick();
        dialog.findViewById(R.id.pspdf__save_settings).performClick();
        settle();
        assertEquals(PageScrollMode.CONTINUOUS, activity.getPdfFragment().getConfiguration().getScrollMode());
        assertEquals(2, activity.getPageIndex());
    }

    @Test
    public void withImmersiveModeATapOnThePageHidesTheActionBarAndTheNextShowsIt() throws Exception {
        start(new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).setImmersiveMode(true).build());
        // the second page: the first one holds a link
        activity.setPageIndex(1);
        settle();
        DocumentView documentView = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class);
        Viewer.tap(documentView, documentView.getWidth() / 2f, documentView.getHeight() / 2f);
        settle();
        assertFalse(activity.getSupportActionBar().isShowing());
        Viewer.tap(documentView, documentView.getWidth() / 2f, documentView.getHeight() / 2f);
        settle();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    /** The colour of the shown page's pixel near its top left corner, on the page's white margin. */
    private int pageCornerColor() {
        PageLayout page = Viewer.page(activity.getWindow().getDecorView(), activity.getPageIndex());
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    @Test
    public void theNightThemeModeTakesTheDarkThemeAndInvertsThePages() throws Exception {
        start(new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication())
            .setDarkTheme(com.google.android.material.R.style.Theme_MaterialComponents).build());
        assertEquals(Color.WHITE, pageCornerColor());
        activity.onOptionsItemSelected(optionsMenu().findItem(PdfActivity.MENU_OPTION_SETTINGS));
        settle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsDialog.FRAGMENT_TAG)).requireView();
        dialog.findViewById(R.id.pspdf__theme_night_button).performClick();
        dialog.findViewById(R.id.pspdf__save_settings).performClick();
        settle();
        assertEquals(ThemeMode.NIGHT, activity.getConfiguration().getConfiguration().getThemeMode());
        TypedValue isLightTheme = new TypedValue();
        assertTrue(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, isLightTheme, true));
        assertEquals(0, isLightTheme.data);
        assertEquals(Color.BLACK, pageCornerColor());
    }

    @Test
    public void aDocumentBoundOnTheRightEdgeOpensOnItsFirstPage() throws Exception {
        File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDViewerPreferences preferences = new PDViewerPreferences(new COSDictionary());
            preferences.setReadingDirection(PDViewerPreferences.READING_DIRECTION.R2L);
            pdf.getDocumentCatalog().setViewerPreferences(preferences);
            pdf.save(file);
        }
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        assertEquals(PageBinding.RIGHT_EDGE, activity.getDocument().getPageBinding());
        assertEquals(0, activity.getPageIndex());
        assertEquals(Collections.singletonList(0), activity.getPdfFragment().getVisiblePages());
    }

    @Test
    public void pageAndZoomAreKeptAcrossTwoRecreates() throws Exception {
        ActivityController<PdfActivity> controller = Viewer.launch(Viewer.sample(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        activity = Viewer.shown(controller.get());
        activity.setPageIndex(1);
        settle();
        activity.getPdfFragment().zoomBy(100, 100, 1, 2f, 0);
        settle();
        activity = Viewer.shown(controller.recreate().get());
        assertEquals(1, activity.getPageIndex());
        assertEquals(2f, activity.getPdfFragment().getZoomScale(1), 0.05f);

        activity.setPageIndex(2);
        settle();
        activity = Viewer.shown(controller.recreate().get());
        assertEquals(2, activity.getPageIndex());
    }
}
