package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.contentediting.models.TextBlock;
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.special_mode.controller.ContentEditingController;
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Content editing in the started viewer (the three-page sample): a text block's new text is saved into the document when the mode is left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentEditingJobsTest {
    private PdfActivity activity;
    private File pdf;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @Before
    public void startViewer() throws Exception {
        pdf = Viewer.sample();
        activity = Viewer.start(pdf, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        BehindTheLicense.enter();
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void changingATextBlockAndLeavingTheModeWritesTheNewTextIntoThePage() throws Exception {
        DocumentView documentView = Viewer.find(activity.getWindow().getDecorView(), DocumentView.class);
        ContentEditingController[] controller = new ContentEditingController[1];
        documentView.getContentEditingManager().addOnContentEditingModeChangeListener(new ContentEditingManager.OnContentEditingModeChangeListener() {
            @Override
            public void onEnterContentEditingMode(ContentEditingController entered) {
                controller[0] = entered;
            }

            @Override
            public void onExitContentEditingMode(ContentEditingController exited) {
            }
        });
        activity.getPdfFragment().enterContentEditingMode();
        settle();
        PageLayout page = documentView.getChildWithPageIndex(0);
        ContentEditingModeHandler pageHandler = (ContentEditingModeHandler) page.getSpecialModeView().getCurrentMode();
        for (int i = 0; i < 20 && pageHandler.getTextBlocks().isEmpty(); i++) settle();
        TextBlock block = pageHandler.getTextBlocks().values().iterator().next();
        assertEquals("Page 1 sample", block.getText());

        RectF frame = new RectF(block.getPageRect().getPageRect());
        Matrix pdfToView = page.getPdfToViewTransformation(null);
        pdfToView.mapRect(frame);
        Viewer.tap(page.getSpecialModeView(), frame.centerX(), frame.centerY());
        settle();
        ContentEditingEditText editText = Viewer.find(page, ContentEditingEditText.class);
        assertNotNull(editText);
        // the edit text shows the block's text at its size on the page, also once all of it is deleted
        float[] values = new float[9];
        pdfToView.getValues(values);
        float textSize = block.getActiveStyleForStylingBar().getFontRef().getSize() * values[Matrix.MSCALE_X];
        assertEquals(textSize, editText.getTextSize(), 0.1f);
        editText.getText().clear();
        assertEquals(textSize, editText.getTextSize(), 0.1f);
        editText.getText().replace(0, editText.length(), "Edited first page");
        settle();
        assertTrue(controller[0].hasUnsavedChanges());

        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();
        assertFalse(controller[0].hasUnsavedChanges());
        try (PDDocument saved = Loader.loadPDF(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            String text = stripper.getText(saved);
            assertTrue(text, text.contains("Edited first page"));
            assertFalse(text, text.contains("Page 1 sample"));
        }
    }
}
