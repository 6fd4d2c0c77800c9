package com.pspdfkit.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.ui.dialog.stamps.StampGridLayout;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.audio.AudioModeListeners;
import com.pspdfkit.ui.audio.AudioPlaybackController;
import com.pspdfkit.ui.audio.AudioRecordingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The remaining annotation creation tools of the started viewer (stamp, image, eraser, magic ink, ellipse measurement, note, sound), behind the license. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationToolJobsTest {
    private PdfActivity activity;

    @Before
    public void start() throws Exception {
        BehindTheLicense.enter();
        activity = Viewer.start(Viewer.sample(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    private List<Annotation> annotationsOfFirstPage() {
        List<Annotation> annotations = new ArrayList<>(activity.getDocument().getAnnotationProvider().getAnnotations(0));
        annotations.removeIf(annotation -> annotation.getType() == AnnotationType.LINK);
        return annotations;
    }

    private void useTool(AnnotationTool tool) throws InterruptedException {
        activity.getPdfFragment().enterAnnotationCreationMode(tool);
        Viewer.settle(activity);
    }

    @Test
    public void aStampPickedAfterATapIsPlacedAtTheTap() throws Exception {
        useTool(AnnotationTool.STAMP);
        Viewer.touchPage(activity, 0, 150, 300);
        StampPickerDialog picker = StampPickerDialog.findFragment(activity.getSupportFragmentManager());
        assertNotNull(picker);
        RecyclerView grid = Viewer.find(picker.getDialog().getWindow().getDecorView(), RecyclerView.class);
        StampGridLayout.StampsAdapter.ViewHolder approved = (StampGridLayout.StampsAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(1));
        assertEquals(PredefinedStampType.APPROVED.getStampType(), approved.getItem().getStampType());
        approved.getImageView().performClick();
        Viewer.settle(activity);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        StampAnnotation stamp = (StampAnnotation) annotations.get(0);
        assertEquals(PredefinedStampType.APPROVED.getStampType(), stamp.getStampType());
        RectF box = stamp.getBoundingBox();
        assertEquals(150f, box.centerX(), 1f);
        assertEquals(300f, box.centerY(), 1f);
    }

    @Test
    public void aCustomStampWrittenInTheCreatorIsPlacedWithItsText() throws Exception {
        useTool(AnnotationTool.STAMP);
        Viewer.touchPage(activity, 0, 150, 300);
        View pickerWindow = StampPickerDialog.findFragment(activity.getSupportFragmentManager()).getDialog().getWindow().getDecorView();
        Viewer.find(pickerWindow.findViewById(R.id.pspdf__custom_stamp_container), ImageView.class).performClick();
        Viewer.settle(activity);
        EditText text = Viewer.find(pickerWindow, EditText.class);
        assertNotNull(text);
        text.setText("Checked twice");
        Viewer.settle(activity);
        Viewer.find(pickerWindow, FloatingActionButton.class).performClick();
        Viewer.settle(activity);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        StampAnnotation stamp = (StampAnnotation) annotations.get(0);
        assertEquals("Checked twice", stamp.getTitle());
        assertEquals(150f, stamp.getBoundingBox().centerX(), 1f);
    }

    @Test
    public void anImagePickedAfterATapIsPlacedAsAStampHoldingItsBitmap() throws Exception {
        File image = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        useTool(AnnotationTool.IMAGE);
        Viewer.touchPage(activity, 0, 150, 300);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Viewer.settle(activity);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        StampAnnotation stamp = (StampAnnotation) annotations.get(0);
        assertTrue(stamp.hasBitmap());
        assertEquals(Color.RED, stamp.getBitmap().getPixel(40, 20));
        assertEquals(2f, stamp.getBoundingBox().width() / -stamp.getBoundingBox().height(), 0.05f);
        assertEquals(150f, stamp.getBoundingBox().centerX(), 1f);
    }

    @Test
    public void theEraserDraggedAcrossAnInkLineSplitsIt() throws Exception {
        useTool(AnnotationTool.INK);
        Viewer.touchPage(activity, 0, 50, 300, 100, 300, 150, 300, 200, 300, 250, 300);
        useTool(AnnotationTool.ERASER);
        Viewer.touchPage(activity, 0, 150, 340, 150, 320, 150, 300, 150, 280, 150, 260);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        Viewer.settle(activity);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        List<List<PointF>> lines = ((InkAnnotation) annotations.get(0)).getLines();
        assertEquals(2, lines.size());
        assertEquals(50f, lines.get(0).get(0).x, 2f);
        assertTrue(lines.get(0).get(lines.get(0).size() - 1).x < 150f);
        assertTrue(lines.get(1).get(0).x > 150f);
        assertEquals(250f, lines.get(1).get(lines.get(1).size() - 1).x, 2f);
    }

    @Test
    public void aStraightMagicInkStrokeLeavesOneLineOnceTheModeEnds() throws Exception {
        useTool(AnnotationTool.MAGIC_INK);
        Viewer.touchPage(activity, 0, 50, 300, 100, 300, 150, 300, 200, 300, 250, 300);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        Viewer.settle(activity);
        Viewer.settle(activity);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        LineAnnotation line = (LineAnnotation) annotations.get(0);
        assertEquals(50f, line.getPoints().first.x, 5f);
        assertEquals(250f, line.getPoints().second.x, 5f);
    }

    @Test
    public void anEllipseMeasuredByADragIsLabelledWithItsScaledArea() throws Exception {
        activity.getPdfFragment().addOnAnnotationCreationModeChangeListener(new AnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                // 1 inch (72 pt) on the page stands for 2 m.
                controller.setMeasurementValueConfiguration(
                    new MeasurementValueConfiguration("plan", new Scale(1f, Scale.UnitFrom.IN, 2f, Scale.UnitTo.M), MeasurementPrecision.TWO_DP));
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }
        });
        useTool(AnnotationTool.MEASUREMENT_AREA_ELLIPSE);
        Viewer.touchPage(activity, 0, 50, 300, 86, 264, 122, 228);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        CircleAnnotation ellipse = (CircleAnnotation) annotations.get(0);
        assertEquals(72f, ellipse.getBoundingBox().width(), 1f);
        // A circle 2 m across: pi m²
        assertEquals(Math.PI, ellipse.getMeasurementInfo().getValue(), 0.05);
    }

    @Test
    public void aNoteTappedOnThePageIsAddedThereAndOpensTheNoteEditor() throws Exception {
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.NOTE, AnnotationToolVariant.defaultVariant(), Color.BLUE);
        useTool(AnnotationTool.NOTE);
        Viewer.touchPage(activity, 0, 150, 300);
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        NoteAnnotation note = (NoteAnnotation) annotations.get(0);
        assertEquals(Color.BLUE, note.getColor());
        assertEquals(150f, note.getBoundingBox().centerX(), 1f);
        assertEquals(300f, note.getBoundingBox().centerY(), 1f);
        assertEquals(Collections.singletonList(note), activity.getPdfFragment().getSelectedAnnotations());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AnnotationEditor.NoteEditorFragment"));
        // Deselected, the note goes back to the page, which then lays out no more.
        Viewer.framesEvery16Millis();
        activity.getPdfFragment().clearSelectedAnnotations();
        Viewer.settle(activity);
        assertFalse(Viewer.page(activity.getWindow().getDecorView(), 0).isLayoutRequested());
    }

    @Test
    public void aSoundTappedOnThePageRecordsFromTheMicrophoneUntilStoppedAndPlaysBackFromTheEditingToolbar() throws Exception {
        // The host app declares the microphone permission (Robolectric reads the package's permissions from the SDK's resources).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
            .requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears a steady tone, delivered as fast as it is spoken.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = (byte) (i % 2 == 0 ? 0 : 40);
                try {
                    Thread.sleep(sizeInBytes / 44);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        List<AudioRecordingController> recordings = new ArrayList<>();
        activity.getPdfFragment().getAudioModeManager().addAudioRecordingModeChangeListener(new AudioModeListeners.AudioRecordingModeChangeListener() {
            @Override
            public void onEnterAudioRecordingMode(@NonNull AudioRecordingController controller) {
                recordings.add(controller);
            }

            @Override
            public void onChangeAudioRecordingMode(@NonNull AudioRecordingController controller) {
            }

            @Override
            public void onExitAudioRecordingMode(@NonNull AudioRecordingController controller) {
            }
        });
        useTool(AnnotationTool.SOUND);
        Viewer.touchPage(activity, 0, 150, 300);
        assertEquals(1, recordings.size());
        Thread.sleep(300);
        recordings.get(0).exitAudioRecordingMode();
        ShadowAudioRecord.clearSource();
        List<Annotation> annotations = annotationsOfFirstPage();
        assertEquals(1, annotations.size());
        SoundAnnotation sound = (SoundAnnotation) annotations.get(0);
        assertEquals(sound, recordings.get(0).getSoundAnnotation());
        assertEquals(150f, sound.getBoundingBox().centerX(), 1f);
        assertEquals(22050, sound.getSampleRate());
        assertTrue(sound.getAudioData().length > 0);
        assertEquals(40, sound.getAudioData()[1]);

        // Selected, its Play item plays the recorded samples into an audio track.
        List<AudioPlaybackController> playbacks = new ArrayList<>();
        activity.getPdfFragment().getAudioModeManager().addAudioPlaybackModeChangeListener(new AudioModeListeners.AudioPlaybackModeChangeListener() {
            @Override
            public void onEnterAudioPlaybackMode(@NonNull AudioPlaybackController controller) {
                playbacks.add(controller);
            }

            @Override
            public void onChangeAudioPlaybackMode(@NonNull AudioPlaybackController controller) {
            }

            @Override
            public void onExitAudioPlaybackMode(@NonNull AudioPlaybackController controller) {
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        List<AudioTrack> tracks = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> {
            tracks.add(track);
            played.write(audioData, 0, audioData.length);
        });
        activity.getPdfFragment().exitCurrentlyActiveMode();
        activity.getPdfFragment().setSelectedAnnotation(sound);
        Viewer.settle(activity);
        AnnotationEditingToolbar toolbar = Viewer.find(activity.getWindow().getDecorView(), AnnotationEditingToolbar.class);
        ContextualToolbarMenuItem play = toolbar.findItemById(R.id.pspdf__annotation_editing_toolbar_item_play);
        // Where the bar is too narrow, the item is in a group whose click opens it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View item = toolbar.getChildAt(i);
            if (item instanceof ContextualToolbarMenuItem && ((ContextualToolbarMenuItem) item).getSubMenuItems() != null
                && ((ContextualToolbarMenuItem) item).getSubMenuItems().contains(play)) item.performClick();
        }
        play.performClick();
        Viewer.settle(activity);
        ShadowAudioTrack.resetTest();
        assertEquals(1, playbacks.size());
        assertArrayEquals(sound.getAudioData(), played.toByteArray());
        assertEquals(22050, tracks.get(0).getSampleRate());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
        AudioPlaybackController playback = playbacks.get(0);
        playback.pause();
        assertFalse(playback.isResumed());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, tracks.get(0).getPlayState());
        playback.seekTo(100);
        assertEquals(100, playback.getCurrentPosition());
        playback.resume();
        assertTrue(playback.isResumed());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
    }
}
