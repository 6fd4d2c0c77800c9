/*
 * Before each test, opens the sample document, adds a square to page 0 and starts PdfActivity on
 * it under Robolectric. A listener keeps the current AnnotationEditingController in a field and
 * clears it on exit. Tests select the square by a synthetic tap or by setSelectedAnnotation. They
 * then work through the editing toolbar, the controller, the fragment's UndoManager, a long-press
 * popup, the note editor and the inspector, checking the document's annotations and the square's
 * bounding box. Touches are MotionEvents in page-view pixels, mapped from PDF points and sent
 * straight to page 0's layout. The main looper's clock is advanced between events, so the hold
 * time decides between a tap and a long press. BehindTheLicense.enter and leave bracket every
 * test.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.ui.inspector.ColorPaletteView;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.undo.UndoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Annotation editing in the started viewer, behind the license: selecting and moving, the editing toolbar, undo/redo, copy/paste, the note editor and the inspector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationEditingJobsTest {
    private PdfActivity activity;
    private PdfFragment fragment;
    /**
     * The instance added to the document. Tests read its box after moves and undo, and compare
     * annotation lists against it.
     */
    private SquareAnnotation square;
    /**
     * Set by the listener on enter and change, and null before any editing or after exit. Tests
     * both call it and check it for null.
     */
    private AnnotationEditingController editingController;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @Before
    public void startViewerWithASquare() throws Exception {
        BehindTheLicense.enter();
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(Viewer.sample()));
        // PDF coordinates with top above bottom: left 100, top 400, right 250, bottom 300. That
        // makes the square 150 wide and 100 tall, with its centre at (175, 350).
        square = new SquareAnnotation(0, new RectF(100, 400, 250, 300));
        // The square goes into the document before the activity is built, so the viewer opens with
        // it already on page 0.
        document.getAnnotationProvider().addAnnotationToPage(square);
        activity = Robolectric.buildActivity(PdfActivity.class, PdfActivityIntentBuilder.fromDocumentDescriptor(
            RuntimeEnvironment.getApplication(), DocumentDescriptor.fromDocument(document)).build()).setup().get();
        settle();
        // The activity's document must equal the one holding the square, or the tests would act on
        // a different document.
        assertEquals(document, activity.getDocument());
        fragment = activity.getPdfFragment();
        fragment.addOnAnnotationEditingModeChangeListener(new AnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                editingController = controller;
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                editingController = controller;
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                editingController = null;
            }
        });
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    private PageLayout firstPage() {
        // Looked up afresh on every call from the DocumentView inside the fragment's view, never
        // cached.
        return Viewer.find(fragment.getView(), DocumentView.class).getChildWithPageIndex(0);
    }

    /** The centre of a PDF rectangle in the page view's coordinates. */
    private float[] viewPointOf(RectF pdfRect) {
        // Only the centre is mapped, so a zero-size rect maps a single PDF point, as the paste
        // test uses.
        Matrix toView = firstPage().getPdfToViewTransformation(null);
        float[] point = {pdfRect.centerX(), pdfRect.centerY()};
        toView.mapPoints(point);
        return point;
    }

    private void touch(int action, long downTime, float x, float y) {
        // All events of one gesture share downTime, while eventTime is the current uptime. The
        // event goes to the page layout, so x and y are relative to that view, and it is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        firstPage().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapOnSquare() throws Exception {
        float[] point = viewPointOf(square.getBoundingBox());
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, point[0], point[1]);
        // A 50 ms hold between down and up keeps this a tap; the paste test holds for 1000 ms to
        // get a long press.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, downTime, point[0], point[1]);
        // The selection finishes once the page has been rendered again without the annotation.
        for (int i = 0; i < 20 && fragment.getSelectedAnnotations().isEmpty(); i++) settle();
    }

    /** Drags the selected square by (60, 40) view pixels. */
    private void dragSquare() throws Exception {
        float[] point = viewPointOf(square.getBoundingBox());
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, point[0], point[1]);
        // Ten moves 16 ms apart, each 6 right and 4 down. Move i sits at (6i, 4i) from the start,
        // so the tenth reaches (60, 40), where the up also lands.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            touch(MotionEvent.ACTION_MOVE, downTime, point[0] + 6 * i, point[1] + 4 * i);
        }
        touch(MotionEvent.ACTION_UP, downTime, point[0] + 60, point[1] + 40);
        settle();
    }

    @Test
    public void tappingAnAnnotationSelectsItAndDraggingMovesIt() throws Exception {
        tapOnSquare();
        assertEquals(Collections.singletonList(square), fragment.getSelectedAnnotations());
        // The selection must appear both in the fragment and in the controller the listener
        // captured.
        assertEquals(Collections.singletonList(square), editingController.getCurrentlySelectedAnnotations());
        // A screenshot shows the selection frame around the square, in the theme's selection colour.
        settle();
        View frame = firstPage().getPageEditor().getSelectionView();
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        int[] origin = new int[2];
        // One pixel in from the frame's window origin, at three quarters of its height, must
        // exactly equal the theme's selection border colour.
        frame.getLocationInWindow(origin);
        // (The left edge's lower part: its upper part lies under the editing toolbar.)
        assertEquals(ConfigurationUtils.getAnnotationThemeConfiguration().selectionBorderColor,
            screenshot.getPixel(origin[0] + 1, origin[1] + frame.getHeight() * 3 / 4));
        RectF before = square.getBoundingBox();
        dragSquare();
        RectF after = square.getBoundingBox();
        // Dragging right raises left, and dragging down on screen lowers the PDF top, each by more
        // than 10. An unchanged width within 0.5 shows a move, not a resize.
        assertTrue(after.left > before.left + 10);
        assertTrue(after.top < before.top - 10);
        assertEquals(before.width(), after.width(), 0.5f);
    }

    @Test
    public void theEditingToolbarShowsForTheSelectionAndItsDeleteRemovesIt() throws Exception {
        tapOnSquare();
        AnnotationEditingToolbar toolbar = Viewer.find(activity.getWindow().getDecorView(), AnnotationEditingToolbar.class);
        toolbar.findItemById(R.id.pspdf__annotation_editing_toolbar_item_delete).performClick();
        settle();
        assertTrue(Viewer.firstPageAnnotations(activity).isEmpty());
        assertTrue(fragment.getSelectedAnnotations().isEmpty());
        // The exit callback has run, so the controller field is null again.
        assertNull(editingController);
        assertNull(Viewer.find(activity.getWindow().getDecorView(), AnnotationEditingToolbar.class));
    }

    @Test
    public void undoAndRedoRevertAndRepeatAMoveAndADeletion() throws Exception {
        UndoManager undoManager = fragment.getUndoManager();
        RectF before = square.getBoundingBox();
        tapOnSquare();
        dragSquare();
        RectF moved = square.getBoundingBox();
        // Undoing the move restores the exact earlier box, and redo brings back the moved box.
        // RectF equality compares all four edges.
        undoManager.undo();
        assertEquals(before, square.getBoundingBox());
        undoManager.redo();
        assertEquals(moved, square.getBoundingBox());

        editingController.deleteCurrentlySelectedAnnotations();
        settle();
        assertTrue(Viewer.firstPageAnnotations(activity).isEmpty());
        // Undo runs newest first: the first undo restores the deleted square, and the second takes
        // back the move.
        undoManager.undo();
        assertEquals(Collections.singletonList(square), Viewer.firstPageAnnotations(activity));
        undoManager.undo();
        assertEquals(before, square.getBoundingBox());
    }

    @Test
    public void theCopiedAnnotationIsPastedWhereALongPressOnEmptyPageSpaceOffersPaste() throws Exception {
        tapOnSquare();
        Viewer.find(activity.getWindow().getDecorView(), AnnotationEditingToolbar.class)
            .findItemById(R.id.pspdf__annotation_editing_toolbar_item_copy).performClick();
        settle();
        // A zero-size rect centred on the PDF point (150, 200), clear of the square, which spans x
        // 100–250 and y 300–400.
        float[] point = viewPointOf(new RectF(150, 200, 150, 200));
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, point[0], point[1]);
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, downTime, point[0], point[1]);
        settle();
        View paste = null;
        // The popup lies in its own window, so every window root is searched, and the first one
        // holding a view with the text Paste wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (paste == null) paste = Viewer.findText(root, "Paste");
        }
        assertNotNull(paste);
        int[] page = new int[2];
        firstPage().getLocationInWindow(page);
        WindowManager.LayoutParams popup = (WindowManager.LayoutParams) paste.getRootView().getLayoutParams();
        // The popup window's position must equal the press point in window coordinates, page
        // origin plus view point, within 1 pixel.
        assertEquals(page[0] + point[0], popup.x, 1);
        assertEquals(page[1] + point[1], popup.y, 1);
        paste.performClick();
        settle();

        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(2, annotations.size());
        RectF copy = annotations.get(1).getBoundingBox();
        // The copy is the second annotation. It must be centred within 0.5 on the pressed PDF
        // point (150, 200), be as wide as the square, and be left selected.
        assertEquals(150, copy.centerX(), 0.5f);
        assertEquals(200, copy.centerY(), 0.5f);
        assertEquals(square.getBoundingBox().width(), copy.width(), 0.5f);
        assertEquals(Collections.singletonList(annotations.get(1)), fragment.getSelectedAnnotations());
    }

    /** Selects the square as the app would, without a touch. */
    private void selectSquare() throws Exception {
        fragment.setSelectedAnnotation(square);
        // Runs up to 20 settles, stopping once the listener has set the controller; the assertion
        // fails the test if it never does.
        for (int i = 0; i < 20 && editingController == null; i++) settle();
        assertNotNull(editingController);
    }

    @Test
    public void aReplyAndAReviewStateEnteredInTheNoteEditorAreAddedToTheDocument() throws Exception {
        selectSquare();
        editingController.showAnnotationEditor(square);
        settle();
        // The editor is found by its fragment tag, and its view is cast to NoteEditorView.
        NoteEditorView editorView = (NoteEditorView) activity.getSupportFragmentManager()
            .findFragmentByTag("AnnotationEditor.NoteEditorFragment").getView();
        // The cards: the square's note, then the placeholder for a new reply, which opens a reply card when focused.
        List<EditText> texts = editTexts(editorView, new ArrayList<>());
        assertEquals(2, texts.size());
        texts.get(1).requestFocus();
        settle();
        texts = editTexts(editorView, new ArrayList<>());
        // Focusing the placeholder adds the reply card's text field, and the new reply's text is
        // then at index 1.
        assertEquals(3, texts.size());
        texts.get(1).setText("A reply");

        editorView.findViewById(R.id.pspdf__note_editor_item_options_item).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener()
            .onMenuItemClick(options.getMenu().findItem(R.id.pspdf__note_editor_option_set_reply_status));
        // The dialog item is picked by AuthorState.ACCEPTED's ordinal, so the dialog's items must
        // follow the enum's declaration order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AuthorState.ACCEPTED.ordinal());
        Viewer.find(editorView, ImageButton.class).performClick();
        settle();

        List<Annotation> annotations = activity.getDocument().getAnnotationProvider().getAnnotations(0);
        // The reply is expected as the last annotation on page 0: a NoteAnnotation with the typed
        // text that replies to the square.
        Annotation reply = annotations.get(annotations.size() - 1);
        assertTrue(reply instanceof NoteAnnotation);
        assertEquals("A reply", reply.getContents());
        assertEquals(square, reply.getInReplyTo());
        AnnotationReviewSummary review = activity.getDocument().getAnnotationProvider().getReviewSummary(square, null);
        // The review summary's first state key must be ACCEPTED.
        assertEquals(AuthorState.ACCEPTED, review.getReviewNames().keySet().iterator().next());
    }

    @Test
    public void aColourPickedInTheInspectorColoursTheSelectedSquare() throws Exception {
        selectSquare();
        editingController.toggleAnnotationInspector();
        settle();
        View window = activity.getWindow().getDecorView();
        window.findViewById(R.id.pspdf__annotation_inspector_view_foreground_color_picker).performClick();
        ViewGroup palette = Viewer.find(window, ColorPaletteView.class);
        // Takes child 0 unless its tag equals the square's current colour, and child 1 in that
        // case, so the click does not just repeat the first swatch's colour. The tags carry colour
        // values, and the square must end with the clicked swatch's tag.
        View otherColour = palette.getChildAt(palette.getChildAt(0).getTag().equals(square.getColor()) ? 1 : 0);
        otherColour.performClick();
        settle();
        assertEquals(otherColour.getTag(), square.getColor());
    }

    private static List<EditText> editTexts(View view, List<EditText> found) {
        // Walks depth-first in child order, collecting only EditTexts that are shown. The list
        // passed in is filled and returned, so callers pass a fresh one each time.
        if (view instanceof EditText && view.isShown()) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
