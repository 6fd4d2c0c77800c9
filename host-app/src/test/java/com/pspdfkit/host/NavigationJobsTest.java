/*
 * Exercises the navigation features of a PdfActivity under Robolectric. Each test starts the
 * viewer on a PDF, usually the sample Viewer supplies, sometimes changed with PDFBox first or
 * built by letterPages. The UI is then driven through options menu items, clicks, taps and
 * hand-made touch events. The activity field holds the current test's viewer, and settle, find,
 * selectMenuItem and the Compose helpers all act on it, so it must be set first. find walks the
 * decor view tree in pre-order, while composedTexts and clickComposed walk the semantics trees of
 * shown Compose roots. Checks cover the page index, view visibility, adapter contents, the saved
 * file, started intents and rendered pixels.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pspdfkit.R;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter;
import com.pspdfkit.internal.views.adapters.OutlineAdapter;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter;
import com.pspdfkit.internal.views.outline.annotations.ListItem;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.PdfOutlineView;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.search.PdfSearchView;
import com.pspdfkit.ui.thumbnail.PdfStaticThumbnailBar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Navigation jobs of the started viewer on the sample (three pages): thumbnail bar and grid, the outline pager's tabs, reader view, the menu's views and flows, and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationJobsTest {
    /**
     * Viewer of the running test, set by start or by a direct assignment. It is null until then,
     * and every helper below dereferences it.
     */
    private PdfActivity activity;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    private void start(File file) throws Exception {
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    /** The views of a class in the activity's view tree, in tree order. */
    private <T extends View> List<T> find(Class<T> type) {
        // Starts from the window's decor view, so only views in the activity's own window are
        // found, not those in other windows such as dialogs.
        final List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Pre-order traversal: a view is added before its children and children go in index order,
     * which gives the tree order find promises. A matching ViewGroup is still descended into, so
     * nested matches are found too.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private void selectMenuItem(int id) throws Exception {
        // Hands the menu item to onOptionsItemSelected as a menu tap would, then settles. Most
        // items used here toggle their view, so a second call closes what the first one opened.
        activity.onOptionsItemSelected(Viewer.optionsMenu(activity).findItem(id));
        settle();
    }

    @Test
    public void tappingAThumbnailOnTheBarShowsItsPage() throws Exception {
        start(Viewer.sample());
        final PdfStaticThumbnailBar bar = find(PdfStaticThumbnailBar.class).get(0);
        ImageView thumbnail = null;
        // Picks the bar's direct child tagged with page index 2; if several children match, the
        // last one wins.
        for (ImageView image : find(ImageView.class)) {
            if (image.getParent() == bar && Integer.valueOf(2).equals(image.getTag(R.id.pspdf__tag_key_page_index))) thumbnail = image;
        }
        assertNotNull(thumbnail);
        // A BitmapDrawable shows that the thumbnail was already rendered before it is tapped.
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        // The thumbnail's left and top are relative to its parent, which the loop required to be
        // the bar, so x and y are already in the bar's coordinates for dispatchTouchEvent.
        final float x = thumbnail.getLeft() + thumbnail.getWidth() / 2f;
        final float y = thumbnail.getTop() + thumbnail.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap delivered straight to the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(2, activity.getPageIndex());
    }

    @Test
    public void theThumbnailGridListsEveryPageAndAClickShowsIt() throws Exception {
        start(Viewer.sample());
        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        final ThumbnailGridRecyclerView grid = find(ThumbnailGridRecyclerView.class).get(0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The sample has three pages; all three are both adapter items and bound children, so
        // positions 0 to 2 have view holders.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(2, activity.getPageIndex());
        // Choosing a page jumps to it and also closes the grid.
        assertEquals(View.GONE, grid.getVisibility());
    }

    /** A PDF whose pages show the letters, one on each, in order. */
    private static File letterPages(String... letters) throws Exception {
        // Each page is 300 by 400 points with its letter in 40 pt Helvetica drawn from (130, 200).
        // Text extraction per page therefore yields just that letter, which is how page order is
        // checked.
        final File file = File.createTempFile("letters", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (String letter : letters) {
                final PDPage page = new PDPage(new PDRectangle(300, 400));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 40);
                    content.newLineAtOffset(130, 200);
                    content.showText(letter);
                    content.endText();
                }
            }
            pdf.save(file);
        }
        return file;
    }

    private static float centerX(View view) {
        return view.getLeft() + view.getWidth() / 2f;
    }

    private static float centerY(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        // downTime is shared by all events of one gesture while the event time is the current
        // clock. The event is recycled once dispatched.
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger held on the grid's item {@code from} until a long press, moved onto {@code to}, a few pixels past it and
     * lifted there at once (held there, the grid would scroll on at its edge).
     */
    private void drag(ThumbnailGridRecyclerView grid, View from, View to) throws Exception {
        // The move is split into ten equal steps with 50 ms idled after each one. For dx of -200,
        // each step shifts x by -20. The 1000 ms idle after ACTION_DOWN lets the long press fire
        // before the finger moves.
        final float dx = centerX(to) - centerX(from), dy = centerY(to) - centerY(from);
        final long downTime = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, downTime, centerX(from), centerY(from));
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, downTime, centerX(from) + dx * i / 10, centerY(from) + dy * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // The lift point overshoots the target by 4 px in the direction of travel on each axis.
        // signum is 0 on an axis without movement, so a purely leftward drag ends 4 px left of the
        // target centre on its centre line.
        final float x = centerX(to) + Math.signum(dx) * 4, y = centerY(to) + Math.signum(dy) * 4;
        touch(grid, MotionEvent.ACTION_MOVE, downTime, x, y);
        touch(grid, MotionEvent.ACTION_UP, downTime, x, y);
        settle();
    }

    private static List<String> pageTexts(PDDocument pdf) throws Exception {
        final List<String> texts = new ArrayList<>();
        final PDFTextStripper stripper = new PDFTextStripper();
        // PDFBox page numbers here are 1-based and inclusive. Setting start and end to the same
        // page extracts one page at a time, trimmed, in page order.
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            texts.add(stripper.getText(pdf).trim());
        }
        return texts;
    }

    @Test
    public void aPageDraggedInTheEditedGridIsWrittenToTheFileAndShownInItsNewPlace() throws Exception {
        // Pages A, B, C. The first half enters editing, selects and deselects B, and leaves
        // without moving anything; the second half drags C onto A's place.
        final File file = letterPages("A", "B", "C");
        start(file);
        final byte[] original = Files.readAllBytes(file.toPath());
        // The grid is already in the view tree before the menu item is selected, since get(0)
        // would throw otherwise.
        final ThumbnailGridRecyclerView grid = find(ThumbnailGridRecyclerView.class).get(0);
        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        View b = grid.findViewHolderForAdapterPosition(1).itemView;
        // A 1000 ms press enters editing, so the following tap toggles B's selection instead of
        // opening its page.
        Viewer.press(grid, centerX(b), centerY(b), 1000);
        settle();
        Viewer.tap(grid, centerX(b), centerY(b));
        settle();
        // The view for position 1 is looked up again after settling, since the grid may have
        // rebound it.
        b = grid.findViewHolderForAdapterPosition(1).itemView;
        assertTrue("a tap selects the page while editing", b.isActivated());
        assertEquals(View.VISIBLE, grid.getVisibility());
        Viewer.tap(grid, centerX(b), centerY(b));
        settle();
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.isActivated());
        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        assertArrayEquals("leaving without a move writes nothing", original, Files.readAllBytes(file.toPath()));

        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        final View a = grid.findViewHolderForAdapterPosition(0).itemView;
        final View c = grid.findViewHolderForAdapterPosition(2).itemView;
        // A press on C enters editing again before the drag, so the drag reorders pages rather
        // than scrolling.
        Viewer.press(grid, centerX(c), centerY(c), 1000);
        settle();
        drag(grid, c, a);
        // Keeps the document shown before leaving. The loop then settles up to 50 times until the
        // viewer holds a document that is neither this one nor null, and the page texts are read
        // from that new document.
        final InternalPdfDocument before = (InternalPdfDocument) activity.getDocument();
        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        for (int i = 0; i < 50 && (activity.getDocument() == before || activity.getDocument() == null); i++) settle();
        final InternalPdfDocument shown = (InternalPdfDocument) activity.getDocument();
        final List<String> viewerTexts = new ArrayList<>();
        for (int page = 0; page < shown.getPageCount(); page++) viewerTexts.add(shown.getPageText(page).trim());
        // Moving C to the front gives C, A, B, both in the viewer and in the file written back to
        // disk.
        assertEquals(List.of("C", "A", "B"), viewerTexts);
        try (PDDocument saved = Loader.loadPDF(file)) {
            assertEquals(List.of("C", "A", "B"), pageTexts(saved));
        }
    }

    @Test
    public void withTheDocumentEditorDisabledALongPressOnTheGridEntersNoEditing() throws Exception {
        activity = Viewer.start(Viewer.sample(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication())
            .setDocumentEditorEnabled(false).build());
        selectMenuItem(PdfActivity.MENU_OPTION_THUMBNAIL_GRID);
        final ThumbnailGridRecyclerView grid = find(ThumbnailGridRecyclerView.class).get(0);
        final View c = grid.findViewHolderForAdapterPosition(2).itemView;
        // With the editor disabled, the long press must not enter editing, so the tap still
        // behaves as in normal mode.
        Viewer.press(grid, centerX(c), centerY(c), 1000);
        settle();
        Viewer.tap(grid, centerX(c), centerY(c));
        settle();
        assertEquals("a tap still opens the page", 2, activity.getPageIndex());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void tappingAnOutlineEntryShowsItsPage() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            final PDDocumentOutline outline = new PDDocumentOutline();
            // PDFBox getPage is 0-based, so Chapter 1 points at page index 1 and Chapter 2 at page
            // index 2. That is why clicking list position 1 must show page 2.
            for (int page = 1; page <= 2; page++) {
                final PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(pdf.getPage(page));
                final PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Chapter " + page);
                item.setDestination(destination);
                outline.addLast(item);
            }
            pdf.getDocumentCatalog().setDocumentOutline(outline);
            pdf.save(file);
        }
        start(file);
        selectMenuItem(PdfActivity.MENU_OPTION_OUTLINE);
        final PdfOutlineView outlineView = find(PdfOutlineView.class).get(0);
        assertTrue(outlineView.isDisplayed());
        // The outline list is told apart from the other RecyclerViews by its adapter type.
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof OutlineAdapter).findFirst().get();
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(2, activity.getPageIndex());
        assertFalse(outlineView.isDisplayed());
    }

    @Test
    public void theOutlineTabOfAFileWithoutOutlineSaysItHasNone() throws Exception {
        start(Viewer.sample());
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_outline);
        final String none = activity.getString(R.string.pspdf__outline_empty);
        // Only a shown TextView counts, so matching text in a hidden tab does not satisfy the
        // check.
        assertTrue(find(TextView.class).stream().anyMatch(v -> v.isShown() && none.contentEquals(v.getText())));
    }

    @Test
    public void aBookmarkAddedInTheBookmarksTabLeadsToItsPage() throws Exception {
        start(Viewer.sample());
        // The bookmark is added while page index 1 is shown, then the viewer moves to page 0, so
        // the click on the bookmark must bring back page 1.
        activity.setPageIndex(1);
        settle();
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_bookmarks);
        final String add = activity.getString(R.string.pspdf__bookmark);
        // The add button is found by its content description equal to the bookmark string.
        find(ImageButton.class).stream().filter(b -> b.isShown() && add.contentEquals(b.getContentDescription())).findFirst().get().performClick();
        settle();
        final List<Bookmark> bookmarks = ((InternalPdfDocument) activity.getDocument()).getBookmarkProvider().getBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(Integer.valueOf(1), bookmarks.get(0).getPageIndex());

        activity.setPageIndex(0);
        settle();
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof BookmarkListAdapter).findFirst().get();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(1, activity.getPageIndex());
    }

    /** The texts (plain and in text fields) that the shown Compose views of the activity hold. */
    private List<String> composedTexts() {
        final List<String> texts = new ArrayList<>();
        for (View view : find(View.class)) {
            // Only shown ViewRootForTest views are read. The unmerged semantics tree keeps each
            // node's own texts instead of merging them into a parent.
            if (view instanceof ViewRootForTest && view.isShown()) collectTexts(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        }
        return texts;
    }

    private static void collectTexts(SemanticsNode node, List<String> texts) {
        // The Text property is a list of AnnotatedString and EditableText is a single one. Both
        // are taken from a node before its children, so a parent's texts come first.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) texts.add(text.getText());
        }
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getEditableText())) {
            texts.add(node.getConfig().get(SemanticsProperties.INSTANCE.getEditableText()).getText());
        }
        for (SemanticsNode child : node.getChildren()) collectTexts(child, texts);
    }

    private void selectOutlineTab(int tabButtonId) throws Exception {
        selectMenuItem(PdfActivity.MENU_OPTION_OUTLINE);
        // Opens the outline pager through the menu, then switches the first BottomNavigationView
        // to the requested tab.
        find(BottomNavigationView.class).get(0).setSelectedItemId(tabButtonId);
        settle();
    }

    @After
    public void restoreLicense() {
        // Runs after every test, so any BehindTheLicense.enter a test makes is paired with leave
        // even when an assertion fails.
        BehindTheLicense.leave();
    }

    @Test
    public void theAnnotationListListsAnnotationsUnderTheirPagesInPageOrderAndATapShowsThePage() throws Exception {
        start(Viewer.sample());
        BehindTheLicense.enter();
        // the first page holds the most: its annotations take longest to be listed
        for (int i = 0; i < 50; i++) {
            // Fifty squares go on page 0 and one each on pages 1 and 2, all added between enter
            // and leave.
            activity.getDocument().getAnnotationProvider().addAnnotationToPage(new SquareAnnotation(0, new RectF(50, 150, 150, 50)));
        }
        for (int page = 1; page < 3; page++) {
            activity.getDocument().getAnnotationProvider().addAnnotationToPage(new SquareAnnotation(page, new RectF(50, 150, 150, 50)));
        }
        BehindTheLicense.leave();
        // The viewer is on page 2 when the list opens, yet the page headers must still come in
        // page order 0, 1, 2.
        activity.setPageIndex(2);
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_annotations);
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof AnnotationRecyclerAdapter).findFirst().get();
        final List<Integer> pages = new ArrayList<>();
        for (ListItem item : ((AnnotationRecyclerAdapter) list.getAdapter()).getDisplayedItems()) {
            if (item instanceof ListItem.PageHeaderListItem) pages.add(item.getPageIndex());
        }
        assertEquals(Arrays.asList(0, 1, 2), pages);
        // The header for page index 0 reads Page 1, so headers show one-based page numbers.
        assertEquals("Page 1", ((AnnotationRecyclerAdapter.ViewHolder.HeaderViewHolder) list.findViewHolderForAdapterPosition(0)).getTextView().getText().toString());
        final AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder item = (AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Square", item.getAnnotationTitle().getText().toString());
        item.itemView.performClick();
        settle();
        assertEquals(0, activity.getPageIndex());
    }

    @Test
    public void theReaderViewDocumentInfoSignatureAndPrintItemsOpenTheirViewsToolAndFlows() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            pdf.getDocumentInformation().setTitle("Menu sample");
            pdf.save(file);
        }
        BehindTheLicense.enter();
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication())
            .configuration(new PdfConfiguration.Builder().enabledShareFeatures(EnumSet.noneOf(ShareFeatures.class)).build())
            .setReaderViewEnabled(true).setDocumentInfoViewSeparated(true).setSignatureButtonPositionForcedInMainToolbar(true).build());

        selectMenuItem(PdfActivity.MENU_OPTION_READER_VIEW);
        // Reads the HTML the reader view last loaded into its WebView. The test requires the text
        // of page 1 before that of page 3, which also requires both to be present, because a
        // missing page 3 gives -1.
        final String reader = shadowOf(find(WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(reader, reader.indexOf("Page 1 sample") >= 0 && reader.indexOf("Page 1 sample") < reader.indexOf("Page 3 sample"));
        // Selecting the item a second time closes the reader view before the next item is tried;
        // the same holds for document info.
        selectMenuItem(PdfActivity.MENU_OPTION_READER_VIEW);

        selectMenuItem(PdfActivity.MENU_OPTION_DOCUMENT_INFO);
        assertTrue(composedTexts().contains("Menu sample"));
        selectMenuItem(PdfActivity.MENU_OPTION_DOCUMENT_INFO);

        selectMenuItem(PdfActivity.MENU_OPTION_SIGNATURE);
        assertEquals(AnnotationTool.SIGNATURE, activity.getPdfFragment().getActiveAnnotationTool());

        // With no share feature enabled, the share item is expected to be titled Print and to open
        // the print dialog.
        assertEquals("Print", Viewer.optionsMenu(activity).findItem(PdfActivity.MENU_OPTION_SHARE).getTitle().toString());
        selectMenuItem(PdfActivity.MENU_OPTION_SHARE);
        assertTrue(DocumentPrintDialog.isVisible(activity.getSupportFragmentManager()));
    }

    @Test
    public void theAnnotationListListsTheHighlightAndTheNoteOfTheFile() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            final PDAnnotationHighlight highlight = new PDAnnotationHighlight();
            // x 50, y 600, width 200, height 20. The quad points cover x 50 to 250 and y 600 to
            // 620, listed upper left, upper right, lower left, lower right. The colour is yellow
            // in RGB.
            highlight.setRectangle(new PDRectangle(50, 600, 200, 20));
            highlight.setQuadPoints(new float[] {50, 620, 250, 620, 50, 600, 250, 600});
            highlight.setColor(new PDColor(new float[] {1, 1, 0}, PDDeviceRGB.INSTANCE));
            final PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(300, 500, 20, 20));
            note.setContents("A note of the file");
            // Both annotations go on page index 1, which is why the single header reads Page 2.
            final List<PDAnnotation> annotations = pdf.getPage(1).getAnnotations();
            annotations.add(highlight);
            annotations.add(note);
            pdf.getPage(1).setAnnotations(annotations);
            pdf.save(file);
        }
        start(file);
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_annotations);
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof AnnotationRecyclerAdapter).findFirst().get();
        assertEquals("Page 2", ((AnnotationRecyclerAdapter.ViewHolder.HeaderViewHolder) list.findViewHolderForAdapterPosition(0)).getTextView().getText().toString());
        final List<String> titles = new ArrayList<>();
        for (int position = 1; position <= 2; position++) {
            titles.add(((AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder) list.findViewHolderForAdapterPosition(position)).getAnnotationTitle().getText().toString());
        }
        // The note is listed by its contents and the highlight by its type name, with the note
        // first even though it was added second.
        assertEquals(List.of("A note of the file", "Highlight"), titles);
    }

    @Test
    public void theDocumentInfoTabShowsTheTitle() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            pdf.getDocumentInformation().setTitle("Navigation sample");
            pdf.save(file);
        }
        start(file);
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_document_info);
        assertTrue(composedTexts().contains("Navigation sample"));
    }

    @Test
    public void theEmbeddedFilesTabListsTheFile() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            // "notes" is five bytes in UTF-8, hence setSize(5); the name tree maps notes.txt to
            // this file specification.
            final PDEmbeddedFile embedded = new PDEmbeddedFile(pdf, new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)));
            embedded.setSize(5);
            final PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("notes.txt");
            spec.setEmbeddedFile(embedded);
            final PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            tree.setNames(Collections.singletonMap("notes.txt", spec));
            final PDDocumentNameDictionary names = new PDDocumentNameDictionary(pdf.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            pdf.getDocumentCatalog().setNames(names);
            pdf.save(file);
        }
        start(file);
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_embedded_documents);
        assertTrue(composedTexts().contains("notes.txt"));

        clickComposed("notes.txt");
        // Settles up to 20 times, stopping as soon as the click has started an activity.
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) settle();
        // The ACTION_SEND intent is carried inside the started intent's EXTRA_INTENT. The last
        // segment of its stream URI names the copy in the shared file directory, and that copy
        // must read exactly "notes".
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("notes", Files.readString(new File(DocumentSharingProvider.getSharedFileDirectory(activity), shared.getLastPathSegment()).toPath()));
    }

    /** Clicks the innermost clickable Compose element of the activity that shows the text, as a tap would. */
    private void clickComposed(String text) {
        // Tries each shown Compose root in tree order and stops at the first click. The test fails
        // if no root has a clickable node showing the text.
        for (View view : find(View.class)) {
            if (view instanceof ViewRootForTest && view.isShown() && click(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), text)) return;
        }
        fail("Nothing clickable shows " + text);
    }

    private static boolean click(SemanticsNode node, String text) {
        // Children are tried before the node itself, so the deepest clickable match wins.
        // collectTexts includes descendants, so a clickable ancestor still qualifies when no
        // clickable child shows the text.
        for (SemanticsNode child : node.getChildren()) {
            if (click(child, text)) return true;
        }
        final List<String> texts = new ArrayList<>();
        collectTexts(node, texts);
        if (!texts.contains(text) || !node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return false;
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        return true;
    }

    @Test
    public void searchingAWordListsAHitPerPageAndChoosingOneShowsItsPageWithTheHitHighlighted() throws Exception {
        // Search starts at six characters, so "sampl" (5) must list nothing and "sample" (6) one
        // hit on each of the three pages.
        activity = Viewer.start(Viewer.sample(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication())
            .setSearchConfiguration(new SearchConfiguration.Builder().setStartSearchChars(6).build()).build());
        selectMenuItem(PdfActivity.MENU_OPTION_SEARCH);
        final PdfSearchView searchView = find(PdfSearchView.class).get(0);
        assertTrue(searchView.isDisplayed());
        final EditText query = find(EditText.class).stream().filter(v -> v.isShown()).findFirst().get();
        final ListView results = find(ListView.class).stream().filter(v -> v.isShown()).findFirst().get();
        query.setText("sampl");
        settle();
        assertEquals("shorter than the configured start", 0, results.getAdapter().getCount());
        query.setText("sample");
        settle();
        assertEquals(3, results.getAdapter().getCount());
        // Results come in page order, one per page, so position 2 is the hit on page index 2.
        for (int page = 0; page < 3; page++) assertEquals(page, ((SearchResult) results.getAdapter().getItem(page)).pageIndex);
        final SearchResult hit = (SearchResult) results.getAdapter().getItem(2);
        // Position 2 with id 2 selects the page 2 hit, as a tap on that row would.
        results.performItemClick(null, 2, 2);
        settle();
        assertEquals(2, activity.getPageIndex());
        assertFalse(searchView.isDisplayed());

        // the page under the hit is light blue, the highlight yellow: blue drops below red where it is drawn
        final PageLayout page = Viewer.page(activity.getWindow().getDecorView(), 2);
        final Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        final RectF rect = new RectF();
        // The hit's first page rectangle is mapped from PDF to view coordinates, giving the pixel
        // area where the highlight must show.
        page.getPdfToViewTransformation(null).mapRect(rect, hit.textBlock.pageRects.get(0));
        int highlighted = 0;
        for (int x = (int) rect.left; x < rect.right; x++) {
            for (int y = (int) rect.top; y < rect.bottom; y++) {
                if (Color.blue(bitmap.getPixel(x, y)) < Color.red(bitmap.getPixel(x, y)) - 40) highlighted++;
            }
        }
        // More than half of the rectangle's pixels must pass the test. For a 100 by 20 rectangle
        // that means more than 1000 pixels.
        assertTrue(highlighted + " of " + rect, highlighted > rect.width() * rect.height() / 2);
    }
}
