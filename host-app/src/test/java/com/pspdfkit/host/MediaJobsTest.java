/*
 * Checks video playback in a started PdfActivity under Robolectric, using PDFs that PDFBox builds
 * on the fly. startOnLinkTo writes a temporary file whose last page holds one link annotation to a
 * given URI, then starts the viewer on it. The link tests vary the URI and how the page is
 * reached. They then look up the MediaView in the page's view tree and check its playing state,
 * its position, or the VideoView's URI through its Robolectric shadow. The screen-annotation test
 * builds a rendition action around a small embedded clip and checks that the played file holds
 * exactly those bytes.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.VideoView;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.views.page.MediaView;
import com.pspdfkit.media.AssetsContentProvider;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Media on a page in the started viewer: tapping a link to a video plays the video over the link, a link with autoplay
 * plays from its offset as its page is shown, a tap on a screen annotation of the file plays its embedded clip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    @Test
    public void tappingAVideoLinkPlaysTheVideoOnThePage() throws Exception {
        PdfActivity activity = startOnLinkTo("pspdfkit://localhost/videos/clip.mp4");
        // (250, 500) matches the centre of the link's PDF rectangle as startOnLinkTo sets it: x
        // 100 to 400, y 400 to 600.
        Viewer.touchPage(activity, 0, 250, 500);

        MediaView mediaView = Viewer.find(Viewer.page(activity.getWindow().getDecorView(), 0), MediaView.class);
        assertNotNull(mediaView);
        assertTrue(mediaView.isPlaying());
        ShadowVideoView video = shadowOf(Viewer.find(mediaView, VideoView.class));
        // The host-and-path part of the link, videos/clip.mp4, is expected to be appended to the
        // assets content provider's authority URI.
        assertEquals(AssetsContentProvider.getAuthority(activity).buildUpon().appendEncodedPath("videos/clip.mp4").build().toString(),
            video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
    @Test
    public void aLinkToAVideoWithAutoplayPlaysFromItsOffsetWhenItsPageIsShown() throws Exception {
        // The bracketed options ask for autoplay at offset 12. The position is asserted as 12000,
        // so the offset is given in seconds and reported in milliseconds.
        PdfActivity activity = startOnLinkTo("pspdfkit://[autoplay:true,offset:12]localhost/videos/clip.mp4");
        MediaView mediaView = Viewer.find(activity.getWindow().getDecorView(), MediaView.class);
        assertNotNull(mediaView);
        assertTrue(mediaView.isPlaying());
        assertEquals(12000, mediaView.getPosition());
    }

    @Test
    public void aLinkToAVideoWithAutoplayPlaysWhenTheUserSwipesToItsPage() throws Exception {
        // Three pages, with the link only on the last one (index 2), so autoplay must start only
        // once that page is reached.
        PdfActivity activity = startOnLinkTo("pspdfkit://[autoplay:true,offset:12]localhost/videos/clip.mp4", 3);
        // the third page is shown in the page layout the first one had
        for (int page = 0; page < 2; page++) {
            // A swipe at y 400 from x 550 to 100 in four points moves one page forward. The inner
            // loop settles up to five times, stopping as soon as the page index changes.
            Viewer.touchPage(activity, page, 550, 400, 400, 400, 250, 400, 100, 400);
            for (int i = 0; i < 5 && activity.getPageIndex() == page; i++) Viewer.settle(activity);
        }

        MediaView mediaView = Viewer.find(Viewer.page(activity.getWindow().getDecorView(), 2), MediaView.class);
        assertNotNull(mediaView);
        assertTrue(mediaView.isPlaying());
        assertEquals(12000, mediaView.getPosition());
    }

    @Test
    public void tappingAScreenAnnotationOfTheFilePlaysItsEmbeddedClip() throws Exception {
        // Twelve arbitrary bytes serve as the clip; the test only needs the played file to contain
        // exactly these bytes.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File pdf = File.createTempFile("screen", ".pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            COSDictionary screen = new COSDictionary();
            screen.setName(COSName.TYPE, "Annot");
            screen.setName(COSName.SUBTYPE, "Screen");
            // This PDRectangle is x, y, width, height, so the screen covers x 100 to 300 and y 400
            // to 550. Its centre (200, 475) is the point tapped below.
            screen.setItem(COSName.RECT, new PDRectangle(100, 400, 200, 150));
            PDEmbeddedFile file = new PDEmbeddedFile(document, new ByteArrayInputStream(clip));
            PDComplexFileSpecification specification = new PDComplexFileSpecification();
            specification.setFile("clip.mp4");
            specification.setEmbeddedFile(file);
            // The action chain runs screen annotation, then Rendition action (R), then media
            // rendition (S MR, C), then media clip data (S MCD, D), then the file specification
            // holding the clip. AN points the action back at the screen annotation.
            COSDictionary mediaClip = new COSDictionary();
            mediaClip.setName(COSName.S, "MCD");
            mediaClip.setItem(COSName.D, specification);
            COSDictionary rendition = new COSDictionary();
            rendition.setName(COSName.S, "MR");
            rendition.setItem(COSName.C, mediaClip);
            COSDictionary action = new COSDictionary();
            action.setName(COSName.S, "Rendition");
            action.setItem(COSName.R, rendition);
            action.setItem(COSName.getPDFName("AN"), screen);
            action.setInt(COSName.getPDFName("OP"), 0);
            screen.setItem(COSName.A, action);
            // createAnnotation wraps the raw dictionary, so the page gets the hand-built screen
            // annotation with its action.
            page.setAnnotations(List.of(PDAnnotation.createAnnotation(screen)));
            document.save(pdf);
        }
        PdfActivity activity = Viewer.start(pdf, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        Viewer.touchPage(activity, 0, 200, 475);
        // Settles up to five times, stopping as soon as a MediaView appears in the decor view.
        for (int i = 0; i < 5 && Viewer.find(activity.getWindow().getDecorView(), MediaView.class) == null; i++) Viewer.settle(activity);

        MediaView mediaView = Viewer.find(activity.getWindow().getDecorView(), MediaView.class);
        assertNotNull(mediaView);
        assertTrue(mediaView.isPlaying());
        ShadowVideoView video = shadowOf(Viewer.find(mediaView, VideoView.class));
        // The video URI is parsed as a file path. The played file must end with the
        // specification's name and hold the clip byte for byte, which checks the extraction of the
        // embedded file.
        File played = new File(Uri.parse(video.getVideoURIString()).getPath());
        assertTrue(played.getName().endsWith("clip.mp4"));
        assertArrayEquals(clip, Files.readAllBytes(played.toPath()));
    }

    /**
     * One page, so the link sits on the first page, which is the one the viewer opens on.
     */
    private static PdfActivity startOnLinkTo(String uri) throws Exception {
        return startOnLinkTo(uri, 1);
    }

    /** Starts the viewer on the first of the pages, the last of them with a link to the URI over (100, 400)-(400, 600). */
    private static PdfActivity startOnLinkTo(String uri, int pageCount) throws Exception {
        File pdf = File.createTempFile("link", ".pdf");
        try (PDDocument document = new PDDocument()) {
            // pageCount minus one blank pages come first, so the link always ends up on the last
            // page. A pageCount of 1 or less adds none and gives a single page with the link.
            for (int i = 1; i < pageCount; i++) document.addPage(new PDPage(PDRectangle.LETTER));
            PDPage page = new PDPage(PDRectangle.LETTER);
            document.addPage(page);
            PDAnnotationLink link = new PDAnnotationLink();
            // x 100, y 400, width 300, height 200, covering x 100 to 400 and y 400 to 600.
            link.setRectangle(new PDRectangle(100, 400, 300, 200));
            PDActionURI action = new PDActionURI();
            action.setURI(uri);
            link.setAction(action);
            page.setAnnotations(List.of(link));
            document.save(pdf);
        }
        return Viewer.start(pdf, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }
}
