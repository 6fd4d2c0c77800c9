package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pspdfkit.R;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicence;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter;
import com.pspdfkit.internal.views.adapters.OutlineAdapter;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfOutlineView;
import com.pspdfkit.ui.search.PdfSearchView;
import com.pspdfkit.ui.thumbnail.PdfStaticThumbnailBar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Navigation jobs of the started viewer on the sample (three pages): thumbnail bar and grid, the outline pager's tabs, and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationJobsTest {
    private PdfActivity activity;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    private void start(File file) throws Exception {
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    /** The views of a class in the activity's view tree, in tree order. */
    private <T extends View> List<T> find(Class<T> type) {
        final List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private void selectMenuItem(int id) throws Exception {
        activity.onOptionsItemSelected(Viewer.optionsMenu(activity).findItem(id));
        settle();
    }

    @Test
    public void tappingAThumbnailOnTheBarShowsItsPage() throws Exception {
        start(Viewer.sample());
        final PdfStaticThumbnailBar bar = find(PdfStaticThumbnailBar.class).get(0);
        ImageView thumbnail = null;
        for (ImageView image : find(ImageView.class)) {
            if (image.getParent() == bar && Integer.valueOf(2).equals(image.getTag(R.id.pspdf__tag_key_page_index))) thumbnail = image;
        }
        assertNotNull(thumbnail);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        final float x = thumbnail.getLeft() + thumbnail.getWidth() / 2f;
        final float y = thumbnail.getTop() + thumbnail.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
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
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(2, activity.getPageIndex());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void tappingAnOutlineEntryShowsItsPage() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            final PDDocumentOutline outline = new PDDocumentOutline();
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
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof OutlineAdapter).findFirst().get();
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(2, activity.getPageIndex());
        assertFalse(outlineView.isDisplayed());
    }

    @Test
    public void aBookmarkAddedInTheBookmarksTabLeadsToItsPage() throws Exception {
        start(Viewer.sample());
        activity.setPageIndex(1);
        settle();
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_bookmarks);
        final String add = activity.getString(R.string.pspdf__bookmark);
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
            if (view instanceof ViewRootForTest && view.isShown()) collectTexts(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        }
        return texts;
    }

    private static void collectTexts(SemanticsNode node, List<String> texts) {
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
        find(BottomNavigationView.class).get(0).setSelectedItemId(tabButtonId);
        settle();
    }

    @After
    public void restoreLicence() {
        BehindTheLicence.leave();
    }

    @Test
    public void theAnnotationListListsAnAnnotationUnderItsPageAndATapShowsThePage() throws Exception {
        start(Viewer.sample());
        BehindTheLicence.enter();
        activity.getDocument().getAnnotationProvider().addAnnotationToPage(new SquareAnnotation(1, new RectF(50, 150, 150, 50)));
        BehindTheLicence.leave();
        selectOutlineTab(R.id.pspdf__menu_pdf_outline_view_annotations);
        final RecyclerView list = find(RecyclerView.class).stream().filter(v -> v.getAdapter() instanceof AnnotationRecyclerAdapter).findFirst().get();
        assertEquals("Page 2", ((AnnotationRecyclerAdapter.ViewHolder.HeaderViewHolder) list.findViewHolderForAdapterPosition(0)).getTextView().getText().toString());
        final AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder item = (AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Square", item.getAnnotationTitle().getText().toString());
        item.itemView.performClick();
        settle();
        assertEquals(1, activity.getPageIndex());
    }

    @Test
    public void theAnnotationListListsTheHighlightAndTheNoteOfTheFile() throws Exception {
        final File file = Viewer.sample();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            final PDAnnotationHighlight highlight = new PDAnnotationHighlight();
            highlight.setRectangle(new PDRectangle(50, 600, 200, 20));
            highlight.setQuadPoints(new float[] {50, 620, 250, 620, 50, 600, 250, 600});
            highlight.setColor(new PDColor(new float[] {1, 1, 0}, PDDeviceRGB.INSTANCE));
            final PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(300, 500, 20, 20));
            note.setContents("A note of the file");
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
    }

    @Test
    public void searchingAWordListsAHitPerPageAndChoosingOneShowsItsPage() throws Exception {
        start(Viewer.sample());
        selectMenuItem(PdfActivity.MENU_OPTION_SEARCH);
        final PdfSearchView searchView = find(PdfSearchView.class).get(0);
        assertTrue(searchView.isDisplayed());
        final EditText query = find(EditText.class).stream().filter(v -> v.isShown()).findFirst().get();
        final ListView results = find(ListView.class).stream().filter(v -> v.isShown()).findFirst().get();
        query.setText("s");
        settle();
        assertEquals("shorter than the configured start", 0, results.getAdapter().getCount());
        query.setText("sample");
        settle();
        assertEquals(3, results.getAdapter().getCount());
        for (int page = 0; page < 3; page++) assertEquals(page, ((SearchResult) results.getAdapter().getItem(page)).pageIndex);
        results.performItemClick(null, 2, 2);
        settle();
        assertEquals(2, activity.getPageIndex());
        assertFalse(searchView.isDisplayed());
    }
}
