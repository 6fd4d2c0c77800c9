package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.MediaView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.media.AssetsContentProvider;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

/** Media on a page in the started viewer: tapping a link to a video plays the video over the link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    @Test
    public void tappingAVideoLinkPlaysTheVideoOnThePage() throws Exception {
        File pdf = File.createTempFile("video", ".pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(100, 400, 300, 200));
            PDActionURI action = new PDActionURI();
            action.setURI("pspdfkit://localhost/videos/clip.mp4");
            link.setAction(action);
            page.setAnnotations(List.of(link));
            document.save(pdf);
        }
        PdfActivity activity = Viewer.start(pdf, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        PageLayout page = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class).getChildWithPageIndex(0);
        float[] linkCenter = {250, 500};
        page.getPdfToViewTransformation(null).mapPoints(linkCenter);
        int[] location = new int[2];
        page.getLocationInWindow(location);
        Viewer.tap(activity.getWindow().getDecorView(), location[0] + linkCenter[0], location[1] + linkCenter[1]);
        Viewer.settle(activity);

        MediaView mediaView = Viewer.find(page, MediaView.class);
        assertNotNull(mediaView);
        assertTrue(mediaView.isPlaying());
        ShadowVideoView video = shadowOf(Viewer.find(mediaView, VideoView.class));
        assertEquals(AssetsContentProvider.getAuthority(activity).buildUpon().appendEncodedPath("videos/clip.mp4").build().toString(),
            video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
