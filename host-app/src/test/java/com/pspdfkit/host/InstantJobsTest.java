/*
 * Drives Instant comment threads under Robolectric. Each test stores the sample PDF on the
 * in-process sync server under a fresh random document id. It opens that document through an
 * InstantClient with a JWT the server issues for the id, and shows it in an InstantPdfFragment
 * inside a newly built activity. Comments are typed into the note editor dialog through
 * writeComment, then read back from the annotation provider with marker and thread. The second
 * test moves a thread from one opened copy to another by syncing, replies in the UI, and syncs
 * both copies before checking the first.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.instant.client.InstantClient;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.instant.internal.jni.InProcessSyncServer;
import com.pspdfkit.instant.ui.InstantPdfFragment;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** An Instant document shown in the Instant fragment, its server being the in-process one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstantJobsTest {
    /**
     * Base URL that both the in-process server and the client use, so they always agree on the
     * port: the Integer system property instant.port, or 5000 when it is unset.
     */
    private static final String SERVER_URL = "http://localhost:" + Integer.getInteger("instant.port", 5000);

    /**
     * Runs after every test, failing ones included, so the BehindTheLicense.enter call each test
     * makes is always paired with leave.
     */
    @After
    public void leave() {
        BehindTheLicense.leave();
    }

    /** Writes the text in the comment editor's new card and saves it. */
    private static void writeComment(AppCompatActivity activity, View editor, String text) throws Exception {
        // The editor's last focusable in forward order is taken as the new card's text field.
        // Focusing it and settling before findFocus is what lets the cast to EditText find the
        // draft.
        List<View> fields = editor.getFocusables(View.FOCUS_FORWARD);
        fields.get(fields.size() - 1).requestFocus();
        Viewer.settle(activity);
        EditText draft = (EditText) editor.findFocus();
        // The save button is searched only under the draft's parent, which ties the click to this
        // card. The final settle lets the saved comment land before the next card is written or
        // the thread is read.
        draft.setText(text);
        ((View) draft.getParent()).findViewById(R.id.pspdf__note_editor_item_save_button).performClick();
        Viewer.settle(activity);
    }

    /** Shows the document in the Instant fragment of a new activity. */
    private static InstantPdfFragment show(InstantPdfDocument document) throws Exception {
        // The library theme is applied to the activity before setup, because the theme has to be
        // in place before the activity's views are inflated.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.pspdf__Theme);
        AppCompatActivity activity = controller.setup().get();
        InstantPdfFragment fragment = InstantPdfFragment.newInstance(document, new PdfConfiguration.Builder().build());
        // commitNow attaches the fragment synchronously, so it is in the view tree before settling
        // and before callers look up its activity or page views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Viewer.settle(activity);
        return fragment;
    }

    /** The note (comment marker) of the document's first page, or null. */
    private static Annotation marker(InstantPdfDocument document) {
        // Only page 0 is scanned and the first NoteAnnotation found wins. The method returns null
        // when the page has none, and callers dereference the result directly.
        for (Annotation annotation : document.getAnnotationProvider().getAnnotations(0)) {
            if (annotation instanceof NoteAnnotation) return annotation;
        }
        return null;
    }

    /**
     * Collects the texts of the comments attached to root in the order the provider returns them.
     * The cast requires the document's provider to be an InstantAnnotationProviderImpl and throws
     * ClassCastException otherwise.
     */
    private static List<String> thread(InstantPdfDocument document, Annotation root) {
        List<String> thread = new ArrayList<>();
        for (InstantComment comment : ((InstantAnnotationProviderImpl) document.getAnnotationProvider()).getCommentsForAnnotation(root)) {
            thread.add(comment.getText());
        }
        return thread;
    }

    @Test
    public void commentThreadIsStartedWithTheMarkerToolAndRepliedToInTheEditor() throws Exception {
        BehindTheLicense.enter();
        InProcessSyncServer server = InProcessSyncServer.forUrl(SERVER_URL);
        // A new random id per test gives each run its own server document, so the thread checked
        // holds only the comments this test writes.
        String documentId = UUID.randomUUID().toString();
        server.putDocument(documentId, Files.readAllBytes(Viewer.sample().toPath()));
        InstantPdfDocument document = InstantClient.create(RuntimeEnvironment.getApplication(), SERVER_URL)
            .openDocument(server.issueJwt(documentId, "review"));
        InstantPdfFragment fragment = show(document);
        AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();

        // With the comment marker tool active, a tap on the page places a marker and opens the
        // note editor dialog, which is then found by its fragment tag.
        fragment.enterAnnotationCreationMode(AnnotationTool.INSTANT_COMMENT_MARKER);
        Viewer.settle(activity);
        PageLayout page = Viewer.find(activity.getWindow().getDecorView(), PageLayout.class);
        // The tap lands on the centre of the page layout in view coordinates, e.g. (540, 960) for
        // a 1080 by 1920 layout.
        Viewer.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        Viewer.settle(activity);
        View editor = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AnnotationEditor.NoteEditorFragment"))
            .getDialog().getWindow().getDecorView();
        // Both cards go into the same editor one after the other: the first starts the thread and
        // the second is the reply, which is the order the assertion expects.
        writeComment(activity, editor, "Is this figure right?");
        writeComment(activity, editor, "Yes, checked.");

        Annotation marker = marker(document);
        assertTrue(marker.getInternal().hasInstantComments());
        assertEquals(Arrays.asList("Is this figure right?", "Yes, checked."), thread(document, marker));
    }

    @Test
    public void aThreadFromAnotherClientIsRepliedToInTheCommentEditorOfItsTappedMarker() throws Exception {
        BehindTheLicense.enter();
        InProcessSyncServer server = InProcessSyncServer.forUrl(SERVER_URL);
        String documentId = UUID.randomUUID().toString();
        server.putDocument(documentId, Files.readAllBytes(Viewer.sample().toPath()));
        // The same client opens the document twice, and the test moves data between the two copies
        // only through syncAnnotationsAsync. blockingSubscribe waits until each sync completes
        // before the next step.
        InstantClient client = InstantClient.create(RuntimeEnvironment.getApplication(), SERVER_URL);
        InstantPdfDocument first = client.openDocument(server.issueJwt(documentId, "review"));
        // RectF takes left, top, right, bottom in PDF points: 100, 500, 132, 468. Its centre is
        // (116, 484), the point tapped later in the second copy.
        NoteAnnotation marker = new NoteAnnotation(0, new RectF(100, 500, 132, 468), "", null);
        // The note is marked as a comment root, then added to page 0, then given its first
        // comment, and only then synced, so the upload carries both the marker and the comment.
        marker.getInternal().markAsInstantCommentRoot();
        first.getAnnotationProvider().addAnnotationToPage(marker);
        ((InstantAnnotationProviderImpl) first.getAnnotationProvider()).attachNewCommentWithTextToAnnotation("Is this figure right?", "Ann", marker);
        first.syncAnnotationsAsync().blockingSubscribe();

        // The second copy is opened only after the first sync has finished, and it is synced
        // itself so its page 0 holds the received marker before marker(second) reads it.
        InstantPdfDocument second = client.openDocument(server.issueJwt(documentId, "review"));
        second.syncAnnotationsAsync().blockingSubscribe();
        Annotation received = marker(second);
        InstantPdfFragment fragment = show(second);
        AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
        // Records the controller handed over when the tap puts the fragment into editing mode.
        // editing.get(0) later throws if that never happens; the other two callbacks are not
        // needed.
        List<AnnotationEditingController> editing = new ArrayList<>();
        fragment.addOnAnnotationEditingModeChangeListener(new AnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                editing.add(controller);
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
            }
        });
        PageLayout page = Viewer.find(activity.getWindow().getDecorView(), PageLayout.class);
        float[] point = {116, 484};
        // Maps the marker centre in place from PDF to view coordinates, so the tap lands on the
        // marker whatever the page's zoom.
        page.getPdfToViewTransformation(null).mapPoints(point);
        Viewer.tap(page, point[0], point[1]);
        Viewer.settle(activity);
        assertEquals(Collections.singletonList(received), fragment.getSelectedAnnotations());
        // The comment editor is opened through the recorded editing controller for the received
        // marker, not by a second tap.
        editing.get(0).showAnnotationEditor(received);
        Viewer.settle(activity);
        View editor = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AnnotationEditor.NoteEditorFragment"))
            .getDialog().getWindow().getDecorView();
        writeComment(activity, editor, "Yes, checked.");

        // The reply travels from the second copy to the server first and is then pulled into the
        // first copy. With the two syncs swapped, the first copy would sync before the reply
        // reached the server.
        second.syncAnnotationsAsync().blockingSubscribe();
        first.syncAnnotationsAsync().blockingSubscribe();
        assertEquals(Arrays.asList("Is this figure right?", "Yes, checked."), thread(first, marker(first)));
    }
}
