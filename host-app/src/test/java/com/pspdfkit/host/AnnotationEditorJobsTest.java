package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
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
import com.pspdfkit.internal.BehindTheLicence;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.ui.inspector.ColorPaletteView;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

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
import java.util.List;

/** The note editor and the inspector of a selected annotation in the started viewer, behind the licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationEditorJobsTest {
    private PdfActivity activity;
    private PdfFragment fragment;
    private SquareAnnotation square;
    private AnnotationEditingController editingController;

    @Before
    public void startViewerWithASelectedSquare() throws Exception {
        BehindTheLicence.enter();
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(Viewer.sample()));
        square = new SquareAnnotation(0, new RectF(100, 400, 250, 300));
        document.getAnnotationProvider().addAnnotationToPage(square);
        activity = Robolectric.buildActivity(PdfActivity.class, PdfActivityIntentBuilder.fromDocumentDescriptor(
            RuntimeEnvironment.getApplication(), DocumentDescriptor.fromDocument(document)).build()).setup().get();
        Viewer.settle(activity);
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
        fragment.setSelectedAnnotation(square);
        for (int i = 0; i < 20 && editingController == null; i++) Viewer.settle(activity);
        assertNotNull(editingController);
    }

    @After
    public void restoreLicence() {
        BehindTheLicence.leave();
    }

    @Test
    public void aReplyAndAReviewStateEnteredInTheNoteEditorAreAddedToTheDocument() throws Exception {
        editingController.showAnnotationEditor(square);
        Viewer.settle(activity);
        NoteEditorView editorView = (NoteEditorView) activity.getSupportFragmentManager()
            .findFragmentByTag("AnnotationEditor.NoteEditorFragment").getView();
        // The cards: the square's note, then the placeholder for a new reply, which opens a reply card when focused.
        List<EditText> texts = editTexts(editorView, new ArrayList<>());
        assertEquals(2, texts.size());
        texts.get(1).requestFocus();
        Viewer.settle(activity);
        texts = editTexts(editorView, new ArrayList<>());
        assertEquals(3, texts.size());
        texts.get(1).setText("A reply");

        editorView.findViewById(R.id.pspdf__note_editor_item_options_item).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener()
            .onMenuItemClick(options.getMenu().findItem(R.id.pspdf__note_editor_option_set_reply_status));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AuthorState.ACCEPTED.ordinal());
        Viewer.find(editorView, ImageButton.class).performClick();
        Viewer.settle(activity);

        List<Annotation> annotations = activity.getDocument().getAnnotationProvider().getAnnotations(0);
        Annotation reply = annotations.get(annotations.size() - 1);
        assertTrue(reply instanceof NoteAnnotation);
        assertEquals("A reply", reply.getContents());
        assertEquals(square, reply.getInReplyTo());
        AnnotationReviewSummary review = activity.getDocument().getAnnotationProvider().getReviewSummary(square, null);
        assertEquals(AuthorState.ACCEPTED, review.getReviewNames().keySet().iterator().next());
    }

    @Test
    public void aColourPickedInTheInspectorColoursTheSelectedSquare() throws Exception {
        editingController.toggleAnnotationInspector();
        Viewer.settle(activity);
        View window = activity.getWindow().getDecorView();
        window.findViewById(R.id.pspdf__annotation_inspector_view_foreground_color_picker).performClick();
        ViewGroup palette = Viewer.find(window, ColorPaletteView.class);
        View otherColour = palette.getChildAt(palette.getChildAt(0).getTag().equals(square.getColor()) ? 1 : 0);
        otherColour.performClick();
        Viewer.settle(activity);
        assertEquals(otherColour.getTag(), square.getColor());
    }

    private static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText && view.isShown()) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
