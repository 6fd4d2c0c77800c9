/*
 * Starts PdfActivity under Robolectric with native graphics and checks, tool by tool, the
 * annotations that touches on page 0 create, in places also the pixels of a screenshot. Each test
 * first calls start, which stores the activity that settle, drag and the assertions then read.
 * Tools are entered through the options menu, the creation toolbar or the fragment, and several
 * tests exit the mode before reading the annotations. Touch points are PDF page coordinates, where
 * y grows upward, so a drag from (50, 300) to (200, 150) runs right and down on screen.
 * BehindTheLicense.enter and leave bracket every test, and the Magnifier shadow keeps drags away
 * from the platform magnifier.
 */
package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.Magnifier;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Annotation creation tools of the started viewer, driven by touches on the first page (behind the license). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AnnotationCreationJobsTest.ShadowMagnifier.class)
public class AnnotationCreationJobsTest {
    /** The platform magnifier copies the window's surface, which Robolectric does not have: shown and dismissed without drawing. */
    @Implements(Magnifier.class)
    public static class ShadowMagnifier {
        @Implementation
        protected void show(float sourceCenterX, float sourceCenterY, float magnifierCenterX, float magnifierCenterY) {
        }

        @Implementation
        protected void dismiss() {
        }
    }

    /**
     * Null until start runs, so every test starts the viewer before settle or drag.
     */
    private PdfActivity activity;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @Before
    public void grantFeatures() {
        BehindTheLicense.enter();
    }

    private void start(PdfConfiguration configuration) throws Exception {
        start(configuration, Viewer.sample());
    }

    private void start(PdfConfiguration configuration, File sample) throws Exception {
        // The PdfConfiguration is wrapped in a PdfActivityConfiguration built on the application
        // context. The sample document is the default file, and words() supplies the file for the
        // text tests.
        activity = Viewer.start(sample, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).configuration(configuration).build());
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    /** Touches the window along the given PDF points of page 0: down at the first, moves to the others, up at the last (one point: a tap). */
    private void drag(float... pdfPoints) throws Exception {
        // The page is always page 0, and the varargs pair up as x, y, so drag(60, 300) is a single
        // tap at (60, 300).
        Viewer.touchPage(activity, 0, pdfPoints);
    }

    @Test
    public void theMenusAnnotationsItemShowsTheCreationToolbarWhoseSquareDrawsAndWhoseUndoRemovesIt() throws Exception {
        start(new PdfConfiguration.Builder().build());
        // Takes the user's path: the edit-annotations item is looked up in the options menu and
        // passed to onOptionsItemSelected, rather than entering creation mode on the fragment.
        activity.onOptionsItemSelected(Viewer.optionsMenu(activity).findItem(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS));
        settle();
        AnnotationCreationToolbar toolbar = Viewer.find(activity.getWindow().getDecorView(), AnnotationCreationToolbar.class);
        assertNotNull(toolbar);
        toolbar.findItemById(R.id.pspdf__annotation_creation_toolbar_item_square).performClick();
        settle();
        // After the click, both the controller's active tool and the item's selected state must
        // show the square.
        assertEquals(AnnotationTool.SQUARE, toolbar.getController().getActiveAnnotationTool());
        assertTrue(toolbar.findItemById(R.id.pspdf__annotation_creation_toolbar_item_square).isSelected());
        // Four points from (50, 300) to (200, 150) make one diagonal drag spanning the square's
        // opposite corners.
        drag(50, 300, 100, 250, 150, 200, 200, 150);
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        assertTrue(annotations.get(0) instanceof SquareAnnotation);

        // With the square selected, the editing toolbar takes the creation toolbar's place until the selection ends.
        activity.getPdfFragment().setSelectedAnnotation(annotations.get(0));
        settle();
        View window = activity.getWindow().getDecorView();
        assertNotNull(Viewer.find(window, AnnotationEditingToolbar.class));
        assertNull(Viewer.find(window, AnnotationCreationToolbar.class));
        activity.getPdfFragment().clearSelectedAnnotations();
        settle();
        assertNull(Viewer.find(window, AnnotationEditingToolbar.class));
        // assertSame: the very toolbar instance found before the selection comes back, not a new
        // one.
        assertSame(toolbar, Viewer.find(window, AnnotationCreationToolbar.class));

        // Close and undo lie on the toolbar, undo in the undo/redo group whose submenu it opens.
        assertTrue(toolbar.getCloseButton().getRight() <= toolbar.getWidth());
        // Undo is not a direct child of the toolbar. The loop keeps the child whose submenu items
        // contain it, the last such child if several do. If none does, undoGroup stays null and
        // the test fails when its bounds are read.
        ContextualToolbarMenuItem undo = toolbar.findItemById(R.id.pspdf__annotation_creation_toolbar_item_undo);
        View undoGroup = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ContextualToolbarMenuItem && ((ContextualToolbarMenuItem) child).getSubMenuItems() != null
                && ((ContextualToolbarMenuItem) child).getSubMenuItems().contains(undo)) undoGroup = child;
        }
        assertTrue(undoGroup.getRight() <= toolbar.getWidth());
        // Clicking the group opens its submenu, which makes undo shown and clickable. Undoing the
        // only square leaves page 0 empty.
        undoGroup.performClick();
        assertTrue(undo.isShown());
        undo.performClick();
        settle();
        assertTrue(Viewer.firstPageAnnotations(activity).isEmpty());
    }

    @Test
    public void inkAndFreeTextHaveInspectorsAndAConfigurationPutForInkGivesTheNextInkItsColour() throws Exception {
        start(new PdfConfiguration.Builder().build());
        // The ink preferences stay untouched in this test. The final check expects this
        // configuration's blue on the ink drawn later.
        activity.getPdfFragment().getAnnotationConfiguration().put(AnnotationTool.INK,
            ShapeAnnotationConfiguration.builder(activity, AnnotationTool.INK).setDefaultColor(Color.BLUE).build());
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.INK);
        settle();
        View window = activity.getWindow().getDecorView();
        AnnotationCreationToolbar toolbar = Viewer.find(window, AnnotationCreationToolbar.class);
        // The picker item opens the inspector, which for ink must show the colour and thickness
        // pickers.
        toolbar.findItemById(R.id.pspdf__annotation_creation_toolbar_item_picker).performClick();
        settle();
        assertTrue(window.findViewById(R.id.pspdf__annotation_inspector_view_foreground_color_picker).isShown());
        assertTrue(window.findViewById(R.id.pspdf__annotation_inspector_view_thickness_picker).isShown());

        // The tool is switched through the controller while the inspector is open, and the same
        // window must now show the colour, text size and font pickers.
        toolbar.getController().changeAnnotationCreationMode(AnnotationTool.FREETEXT, AnnotationToolVariant.defaultVariant());
        settle();
        assertTrue(window.findViewById(R.id.pspdf__annotation_inspector_view_foreground_color_picker).isShown());
        assertTrue(window.findViewById(R.id.pspdf__annotation_inspector_view_text_size_picker).isShown());
        assertTrue(window.findViewById(R.id.pspdf__annotation_inspector_view_font_picker).isShown());

        // Switches back to ink before drawing, so the annotation read at the end is an ink one,
        // the tool the configuration was put for.
        toolbar.getController().changeAnnotationCreationMode(AnnotationTool.INK, AnnotationToolVariant.defaultVariant());
        settle();
        drag(50, 300, 100, 280, 150, 250, 200, 200);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();
        assertEquals(Color.BLUE, Viewer.firstPageAnnotations(activity).get(0).getColor());
    }

    @Test
    public void inkDrawnByADragIsAddedWithTheToolsColourAndThickness() throws Exception {
        start(new PdfConfiguration.Builder().build());
        // Red and a thickness of 7 are set for the default variant before the mode is entered.
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.INK, AnnotationToolVariant.defaultVariant(), Color.RED);
        activity.getPdfFragment().getAnnotationPreferences().setThickness(AnnotationTool.INK, AnnotationToolVariant.defaultVariant(), 7f);
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.INK);
        settle();
        // Four points from (50, 300) to (200, 200). The stroke must hold at least two points in
        // one line, with its first point within 2 of x 50 and its last within 2 of y 200.
        drag(50, 300, 100, 280, 150, 250, 200, 200);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        InkAnnotation ink = (InkAnnotation) annotations.get(0);
        assertEquals(1, ink.getLines().size());
        assertTrue(ink.getLines().get(0).size() >= 2);
        assertEquals(50f, ink.getLines().get(0).get(0).x, 2f);
        assertEquals(200f, ink.getLines().get(0).get(ink.getLines().get(0).size() - 1).y, 2f);
        assertEquals(Color.RED, ink.getColor());
        assertEquals(7f, ink.getLineWidth(), 0.01f);
        // The page shows the stroke: red along its path, between the points dragged through.
        settle();
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        PageLayout page = Viewer.page(window, 0);
        int[] origin = new int[2];
        page.getLocationInWindow(origin);
        // These are the midpoints of the three dragged segments: (75, 290) halves (50, 300)-(100,
        // 280), (125, 265) halves (100, 280)-(150, 250), and (175, 225) halves (150, 250)-(200,
        // 200). They are mapped into page-view pixels and shifted by the page's window origin to
        // index the screenshot.
        float[] path = {75, 290, 125, 265, 175, 225};
        page.getPdfToViewTransformation(null).mapPoints(path);
        for (int i = 0; i < path.length; i += 2) {
            int pixel = screenshot.getPixel(origin[0] + Math.round(path[i]), origin[1] + Math.round(path[i + 1]));
            // A pixel counts as the stroke's red when red is above 200 and green and blue are both
            // under 80. The pixel's hex value is the failure message.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80);
        }
    }

    @Test
    public void aSquareDraggedStraightDownGetsTheMinimumWidth() throws Exception {
        start(new PdfConfiguration.Builder().build());
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.SQUARE);
        settle();
        // A vertical drag along x 50 has zero width, yet the square must keep its left edge at 50
        // within 1 and be more than 1 point wide.
        drag(50, 300, 50, 250, 50, 200);
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        RectF box = annotations.get(0).getBoundingBox();
        assertEquals(50f, box.left, 1f);
        assertTrue(box.toString(), box.right > box.left + 1f);
    }

    @Test
    public void aCloudySquareDrawnByADragIsAddedWithTheToolsColourAndCloudyBorder() throws Exception {
        start(new PdfConfiguration.Builder().build());
        AnnotationToolVariant cloudy = AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.CLOUDY);
        // The colour is set for the cloudy variant only, and the mode is entered with that same
        // variant.
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.SQUARE, cloudy, Color.BLUE);
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.SQUARE, cloudy);
        settle();
        drag(50, 300, 100, 250, 150, 200, 200, 150);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        SquareAnnotation square = (SquareAnnotation) annotations.get(0);
        assertEquals(Color.BLUE, square.getColor());
        assertEquals(BorderEffect.CLOUDY, square.getBorderEffect());
        RectF box = square.getBoundingBox();
        // The box must match the drag's ends within 1: left 50, top 300, right 200, bottom 150,
        // with top above bottom in PDF coordinates.
        assertEquals(50f, box.left, 1f);
        assertEquals(300f, box.top, 1f);
        assertEquals(200f, box.right, 1f);
        assertEquals(150f, box.bottom, 1f);
    }

    @Test
    public void freeTextPlacedByATapIsAddedAtTheTapWithTheToolsColourAndTextSizeAndSelected() throws Exception {
        start(new PdfConfiguration.Builder().build());
        AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.FREETEXT, variant, Color.GREEN);
        activity.getPdfFragment().getAnnotationPreferences().setTextSize(AnnotationTool.FREETEXT, variant, 24f);
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.FREETEXT);
        settle();
        // A single point is a tap at (60, 300), which the checks below expect as the free text's
        // left and top edges.
        drag(60, 300);
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        FreeTextAnnotation freeText = (FreeTextAnnotation) annotations.get(0);
        assertEquals(Color.GREEN, freeText.getColor());
        assertEquals(24f, freeText.getTextSize(), 0.01f);
        assertEquals(60f, freeText.getBoundingBox().left, 1f);
        assertEquals(300f, freeText.getBoundingBox().top, 1f);
        // One more settle runs before the selection is read; it must hold just the new free text.
        settle();
        assertEquals(Collections.singletonList(freeText), activity.getPdfFragment().getSelectedAnnotations());
    }

    @Test
    public void aDistanceMeasuredByADragIsAddedWithItsScaledLabelValue() throws Exception {
        start(new PdfConfiguration.Builder().build());
        // The listener sets the measurement configuration as the mode is entered, so it is in
        // place before the drag. The change and exit callbacks do nothing.
        activity.getPdfFragment().addOnAnnotationCreationModeChangeListener(new AnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                controller.setMeasurementValueConfiguration(
                    new MeasurementValueConfiguration("plan", new Scale(1f, Scale.UnitFrom.IN, 1.75f, Scale.UnitTo.M), MeasurementPrecision.ONE_DP));
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }
        });
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.MEASUREMENT_DISTANCE);
        settle();
        // A horizontal drag from x 50 to 194 covers 144 points, which at 72 points per inch is 2
        // inches. The scale maps 1 in to 1.75 m, so 2 × 1.75 gives 3.5 m, shown to one decimal and
        // labelled with a thin space before the unit.
        drag(50, 300, 120, 300, 194, 300);
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        LineAnnotation line = (LineAnnotation) annotations.get(0);
        assertTrue(line.isMeasurement());
        assertEquals(3.5f, line.getMeasurementInfo().getValue(), 0.01f);
        assertEquals("3.5\u2009m", line.getMeasurementInfo().getLabel());
    }

    @Test
    public void magicInkTurnsADrawnRectangleIntoASquare() throws Exception {
        start(new PdfConfiguration.Builder().build());
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.MAGIC_INK, AnnotationToolVariant.defaultVariant(), Color.RED);
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.MAGIC_INK);
        settle();
        // The path runs round the rectangle from (50, 150) to (200, 300) through its corners and
        // mid-sides. It ends at (50, 298), 2 points short of the start. The result must be a red
        // square whose left and right edges lie within 5 of 50 and 200.
        drag(50, 300, 125, 300, 200, 300, 200, 225, 200, 150, 125, 150, 50, 150, 50, 225, 50, 298);
        settle();
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        SquareAnnotation square = (SquareAnnotation) annotations.get(0);
        assertEquals(Color.RED, square.getColor());
        RectF box = square.getBoundingBox();
        assertEquals(50f, box.left, 5f);
        assertEquals(200f, box.right, 5f);
    }

    /** A 300 x 400 page with "Mark these words" in Helvetica of the given size, its baseline at (40, 300). */
    private static File words(float fontSize) throws Exception {
        // The temp file receives the saved PDF. Try-with-resources closes the content stream
        // before save and the document after it.
        final File words = File.createTempFile("words", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), fontSize);
                // With no earlier offset, this puts the start of the text, on its baseline, at
                // (40, 300).
                content.newLineAtOffset(40, 300);
                content.showText("Mark these words");
                content.endText();
            }
            pdf.save(words);
        }
        return words;
    }

    @Test
    public void highlightOverTextSelectedByADragCoversItsWords() throws Exception {
        // The text is 20 points on baseline y 300. The drag starts left of the text at y 315 and
        // ends past its end at y 295, below the baseline.
        start(new PdfConfiguration.Builder().build(), words(20));
        activity.getPdfFragment().getAnnotationPreferences().setColor(AnnotationTool.HIGHLIGHT, AnnotationToolVariant.defaultVariant(), Color.YELLOW);
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.HIGHLIGHT);
        settle();
        drag(35, 315, 150, 310, 250, 295);
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        HighlightAnnotation highlight = (HighlightAnnotation) annotations.get(0);
        assertEquals(Color.YELLOW, highlight.getColor());
        // Expects three rects for the three-word line. Helvetica's widths make the 20-point string
        // about 158 points long, so the box spans x 40 to near 199. It must reach below the
        // baseline and above y 310.
        assertEquals(3, highlight.getRects().size());
        RectF box = highlight.getBoundingBox();
        assertEquals(40f, box.left, 2f);
        assertEquals(199f, box.right, 2f);
        assertTrue(box.bottom < 300f && box.top > 310f);
    }

    @Test
    public void aRedactionOverSmallTextIsKeptAndATapSizedAreaOnEmptySpaceIsNot() throws Exception {
        // The text is 12 points here. The first drag runs along y 304, just above the baseline,
        // across part of the line. The second drag spans 3 by 3 points at (200, 100), far from the
        // text.
        start(new PdfConfiguration.Builder().build(), words(12));
        activity.getPdfFragment().enterAnnotationCreationMode(AnnotationTool.REDACTION);
        settle();
        drag(45, 304, 100, 304, 130, 304);
        drag(200, 100, 203, 97);
        settle();
        List<Annotation> annotations = Viewer.firstPageAnnotations(activity);
        assertEquals(1, annotations.size());
        // Only one redaction remains, and its top above y 300 shows it is the one over the text.
        assertTrue(((RedactionAnnotation) annotations.get(0)).getBoundingBox().top > 300f);
    }
}
