package com.pspdfkit.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.forms.CheckBoxFormElement;
import com.pspdfkit.forms.ChoiceFormElement;
import com.pspdfkit.forms.ComboBoxFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormListeners;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.forms.TextFormField;
import com.pspdfkit.internal.BehindTheLicense;
import com.pspdfkit.internal.forms.InternalFormProvider;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Form filling and document scripts in the started viewer; forms behind the license of forms (ACRO_FORMS). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormFillingViewerTest {
    private PdfActivity activity;

    private void settle() throws InterruptedException {
        Viewer.settle(activity);
    }

    @After
    public void restoreLicense() {
        BehindTheLicense.leave();
    }

    /** A letter page and an empty form whose fields write in Helvetica. */
    private static PDAcroForm newForm(PDDocument pdf) {
        pdf.addPage(new PDPage(PDRectangle.LETTER));
        final PDAcroForm form = new PDAcroForm(pdf);
        pdf.getDocumentCatalog().setAcroForm(form);
        final PDResources resources = new PDResources();
        resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        form.setDefaultResources(resources);
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        return form;
    }

    /** One page with a text field, a combo box, a check box and a radio group of two buttons. */
    private static File formPdf() throws Exception {
        final File file = File.createTempFile("form", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDAcroForm form = newForm(pdf);
            final PDPage page = pdf.getPage(0);
            final PDTextField name = new PDTextField(form);
            name.setPartialName("name");
            final PDComboBox colour = new PDComboBox(form);
            colour.setPartialName("colour");
            colour.setOptions(Arrays.asList("Red", "Green", "Blue"));
            final PDCheckBox agree = new PDCheckBox(form);
            agree.setPartialName("agree");
            final PDRadioButton size = new PDRadioButton(form);
            size.setPartialName("size");
            final PDAnnotationWidget small = new PDAnnotationWidget();
            size.setWidgets(Arrays.asList(small, new PDAnnotationWidget()));
            place(pdf, page, name, name.getWidgets().get(0), 50, 650, 300, 30, null);
            place(pdf, page, colour, colour.getWidgets().get(0), 50, 580, 200, 30, null);
            place(pdf, page, agree, agree.getWidgets().get(0), 50, 520, 30, 30, "Yes");
            place(pdf, page, size, size.getWidgets().get(0), 50, 460, 30, 30, "S");
            place(pdf, page, null, size.getWidgets().get(1), 100, 460, 30, 30, "L");
            pdf.save(file);
        }
        return file;
    }

    /** One page with a text field per name, from the top down in this order; the first one gets the actions. */
    private static File textFieldsPdf(PDFormFieldAdditionalActions firstFieldActions, String... names) throws Exception {
        final File file = File.createTempFile("fields", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDAcroForm form = newForm(pdf);
            final PDPage page = pdf.getPage(0);
            for (int i = 0; i < names.length; i++) {
                final PDTextField field = new PDTextField(form);
                field.setPartialName(names[i]);
                if (i == 0 && firstFieldActions != null) field.getCOSObject().setItem(COSName.AA, firstFieldActions);
                place(pdf, page, field, field.getWidgets().get(0), 50, 650 - 70 * i, 300, 30, null);
            }
            pdf.save(file);
        }
        return file;
    }

    private static void place(PDDocument pdf, PDPage page, PDField field, PDAnnotationWidget widget,
                              float x, float y, float width, float height, String onState) throws Exception {
        widget.setRectangle(new PDRectangle(x, y, width, height));
        widget.setPage(page);
        widget.setPrinted(true);
        page.getAnnotations().add(widget);
        if (field != null) pdf.getDocumentCatalog().getAcroForm().getFields().add(field);
        if (onState == null) return;
        final COSDictionary normal = new COSDictionary();
        for (String state : new String[] {onState, "Off"}) {
            final PDAppearanceStream stream = new PDAppearanceStream(pdf);
            stream.setBBox(new PDRectangle(width, height));
            normal.setItem(COSName.getPDFName(state), stream);
        }
        final PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(new PDAppearanceEntry(normal));
        widget.setAppearance(appearance);
        widget.setAppearanceState("Off");
    }

    /** Taps the middle of a rectangle of page 0 (PDF coordinates) in the window, as a finger would. */
    private void tap(RectF pdfRect) throws Exception {
        final PageLayout page = Viewer.find(activity.getWindow().getDecorView(), PageLayout.class);
        assertNotNull(page);
        final Matrix pdfToView = page.getPdfToViewTransformation(null);
        final float[] point = {pdfRect.centerX(), pdfRect.centerY()};
        pdfToView.mapPoints(point);
        final int[] location = new int[2];
        page.getLocationInWindow(location);
        final float x = location[0] + point[0], y = location[1] + point[1];
        Viewer.tap(activity.getWindow().getDecorView(), x, y);
        settle();
    }

    private static FormElement field(PdfDocument document, String name) {
        return document.getFormProvider().getFormFieldWithFullyQualifiedName(name).getFormElement();
    }

    @Test
    public void valuesFilledInTheViewerReachTheFieldListenersAndAreSavedWhenTheViewerStops() throws Exception {
        BehindTheLicense.enter();
        final File file = formPdf();
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        final PdfDocument document = activity.getDocument();
        assertEquals(4, ((InternalFormProvider) document.getFormProvider()).getFormCache().getFormFields().size());
        final List<String> heard = new ArrayList<>();
        ((InternalFormProvider) document.getFormProvider()).addOnTextFormFieldUpdatedListener(new FormListeners.OnTextFormFieldUpdatedListener() {
            @Override public void onTextChanged(TextFormField field, TextFormElement element, String text) { heard.add(field.getName() + "=" + text); }
            @Override public void onRichTextChanged(TextFormField field, TextFormElement element, String richText) {}
            @Override public void onMaxLengthChanged(TextFormField field, TextFormElement element, int maxLength) {}
        });

        tap(new RectF(50, 680, 350, 650));
        final EditText text = Viewer.find(activity.getWindow().getDecorView(), EditText.class);
        assertNotNull("the text field's editor is open", text);
        text.onCreateInputConnection(new EditorInfo()).commitText("Jane Doe", 1);
        tap(new RectF(50, 610, 250, 580));
        final AutoCompleteTextView combo = Viewer.find(activity.getWindow().getDecorView(), AutoCompleteTextView.class);
        assertNotNull("the combo box's editor is open", combo);
        combo.setText("Green", false);
        tap(new RectF(50, 550, 80, 520));
        tap(new RectF(100, 490, 130, 460));
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();

        assertEquals("Jane Doe", ((TextFormElement) field(document, "name")).getText());
        assertEquals(Arrays.asList("name=Jane Doe"), heard);
        // autosave (on by default) saves the values when the viewer stops
        try (PDDocument before = Loader.loadPDF(file)) {
            assertEquals("", before.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        settle();
        final PdfDocument reopened = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        assertEquals("Jane Doe", ((TextFormElement) field(reopened, "name")).getText());
        assertEquals(Arrays.asList(1), ((ComboBoxFormElement) field(reopened, "colour")).getSelectedIndexes());
        assertTrue(((CheckBoxFormElement) field(reopened, "agree")).isSelected());
        final List<FormElement> sizes = reopened.getFormProvider().getFormFieldWithFullyQualifiedName("size").getFormElements();
        assertFalse(((RadioButtonFormElement) sizes.get(0)).isSelected());
        assertTrue(((RadioButtonFormElement) sizes.get(1)).isSelected());
    }

    @Test
    public void aNumberFieldRejectsLettersAndShowsItsValueFormatted() throws Exception {
        BehindTheLicense.enter();
        final PDFormFieldAdditionalActions number = new PDFormFieldAdditionalActions();
        number.setK(new PDActionJavaScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);"));
        number.setF(new PDActionJavaScript("AFNumber_Format(2, 0, 0, 0, \"\", true);"));
        final File file = textFieldsPdf(number, "amount");
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());

        tap(new RectF(50, 680, 350, 650));
        final EditText text = Viewer.find(activity.getWindow().getDecorView(), EditText.class);
        assertNotNull("the number field's editor is open", text);
        final InputConnection input = text.onCreateInputConnection(new EditorInfo());
        for (String key : new String[] {"3", "a", "9", ".", "x", "5"}) input.commitText(key, 1);
        assertEquals("39.5", text.getText().toString());
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();

        assertTrue(activity.getDocument().saveIfModified());
        try (PDDocument saved = Loader.loadPDF(file)) {
            final PDField amount = saved.getDocumentCatalog().getAcroForm().getField("amount");
            assertEquals("39.5", amount.getValueAsString());
            final String shown = new String(amount.getWidgets().get(0).getNormalAppearanceStream().getContents().readAllBytes());
            assertTrue(shown, shown.contains("(39.50) Tj"));
        }
    }

    @Test
    public void imeNextAndTheControllersNextAndPreviousFollowTheTabOrder() throws Exception {
        BehindTheLicense.enter();
        activity = Viewer.start(textFieldsPdf(null, "first", "second", "third"),
            new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        final PdfDocument document = activity.getDocument();

        tap(new RectF(50, 680, 350, 650));
        final FormEditingController controller =
            Viewer.find(activity.getWindow().getDecorView(), DocumentView.class).getFormEditingController();
        assertEquals("first", controller.getCurrentlySelectedFormElement().getFullyQualifiedName());
        Viewer.find(activity.getWindow().getDecorView(), EditText.class).onCreateInputConnection(new EditorInfo())
            .performEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("second", controller.getCurrentlySelectedFormElement().getFullyQualifiedName());
        assertTrue(controller.selectNextFormElement());
        assertEquals("third", controller.getCurrentlySelectedFormElement().getFullyQualifiedName());
        assertTrue(controller.selectPreviousFormElement());
        assertEquals("second", controller.getCurrentlySelectedFormElement().getFullyQualifiedName());
        settle();
        Viewer.find(activity.getWindow().getDecorView(), EditText.class).onCreateInputConnection(new EditorInfo()).commitText("B", 1);
        controller.finishEditing();
        settle();
        assertEquals("B", ((TextFormElement) field(document, "second")).getText());
    }

    @Test
    public void withAutoSelectNextAValueCommittedByATapSelectsTheNextElement() throws Exception {
        BehindTheLicense.enter();
        activity = Viewer.start(formPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication())
            .configuration(new PdfConfiguration.Builder().autoSelectNextFormElementEnabled(true).build()).build());

        tap(new RectF(50, 550, 80, 520));
        assertTrue(((CheckBoxFormElement) field(activity.getDocument(), "agree")).isSelected());
        assertEquals("size", Viewer.find(activity.getWindow().getDecorView(), DocumentView.class).getFormEditingController()
            .getCurrentlySelectedFormElement().getFullyQualifiedName());
    }

    @Test
    public void aMultiSelectListBoxKeepsItsSelectionsAndAPasswordFieldHidesItsText() throws Exception {
        BehindTheLicense.enter();
        final File file = File.createTempFile("choices", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDAcroForm form = newForm(pdf);
            final PDListBox letters = new PDListBox(form);
            letters.setPartialName("letters");
            letters.setMultiSelect(true);
            letters.setOptions(Arrays.asList("A", "B", "C"));
            letters.setValue(Arrays.asList("A", "C"));
            final PDTextField secret = new PDTextField(form);
            secret.setPartialName("secret");
            secret.setFieldFlags(1 << 13);
            place(pdf, pdf.getPage(0), letters, letters.getWidgets().get(0), 50, 560, 200, 90, null);
            place(pdf, pdf.getPage(0), secret, secret.getWidgets().get(0), 50, 480, 200, 30, null);
            pdf.save(file);
        }
        activity = Viewer.start(file, new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());

        tap(new RectF(50, 650, 250, 560));
        assertNotNull("the list box's editor is open", Viewer.find(activity.getWindow().getDecorView(), ListView.class));
        tap(new RectF(50, 510, 250, 480));
        assertTrue(Viewer.find(activity.getWindow().getDecorView(), EditText.class).getTransformationMethod()
            instanceof PasswordTransformationMethod);
        activity.getPdfFragment().exitCurrentlyActiveMode();
        settle();
        assertEquals(Arrays.asList(0, 2), ((ChoiceFormElement) field(activity.getDocument(), "letters")).getSelectedIndexes());
    }

    /**
     * Three pages; the document's script greets, a link on the first page tells the page count, a push button on the
     * first goes to the second, and one on the second runs a script that shows the third page and opens a URL.
     */
    private static File scriptsPdf() throws Exception {
        final File file = File.createTempFile("scripts", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            final PDAcroForm form = newForm(pdf);
            pdf.addPage(new PDPage(PDRectangle.LETTER));
            pdf.addPage(new PDPage(PDRectangle.LETTER));
            final PDJavascriptNameTreeNode scripts = new PDJavascriptNameTreeNode();
            scripts.setNames(Map.of("greeting", new PDActionJavaScript("app.alert('Welcome');")));
            final PDDocumentNameDictionary names = new PDDocumentNameDictionary(pdf.getDocumentCatalog());
            names.setJavascript(scripts);
            pdf.getDocumentCatalog().setNames(names);
            final PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(50, 400, 200, 30));
            link.setAction(new PDActionJavaScript("app.alert({cMsg: this.numPages + ' pages', cTitle: 'Count'});"));
            pdf.getPage(0).getAnnotations().add(link);
            final PDPageFitDestination second = new PDPageFitDestination();
            second.setPage(pdf.getPage(1));
            final PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(second);
            final PDActionJavaScript script = new PDActionJavaScript("this.pageNum = 2; app.launchURL('https://example.com/help');");
            final PDAction[] actions = {goTo, script};
            for (int i = 0; i < 2; i++) {
                final PDPushButton button = new PDPushButton(form);
                button.setPartialName("button" + i);
                button.getWidgets().get(0).setAction(actions[i]);
                place(pdf, pdf.getPage(i), button, button.getWidgets().get(0), 50, 650, 200, 30, null);
            }
            pdf.save(file);
        }
        return file;
    }

    private static String alertShown() {
        final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("an alert is shown", alert);
        assertTrue(alert.isShowing());
        final String shown = shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
        alert.dismiss();
        return shown;
    }

    @Test
    public void theDocumentsScriptRunsWhenItOpensAndALinksScriptWhenTapped() throws Exception {
        activity = Viewer.start(scriptsPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        assertEquals("Alert: Welcome", alertShown());

        Viewer.touchPage(activity, 0, 125, 415);
        assertEquals("Count: 3 pages", alertShown());
    }

    @Test
    public void pushButtonsRunTheirGoToAndScriptActions() throws Exception {
        BehindTheLicense.enter();
        activity = Viewer.start(scriptsPdf(), new PdfActivityConfiguration.Builder(RuntimeEnvironment.getApplication()).build());

        Viewer.touchPage(activity, 0, 125, 665);
        assertEquals(1, activity.getPageIndex());
        Viewer.touchPage(activity, 1, 125, 665);
        assertEquals(2, activity.getPageIndex());
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/help"), started.getData());
    }
}
