// Stand-in for the native PDF core: a form field of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.util.ArrayList;

public final class NativeFormField {
    @NonNull final PDField field;
    /** The document the field belongs to. */
    @NonNull final PDDocument document;
    /** The source of that document. */
    @NonNull final NativeDocumentProvider provider;

    NativeFormField(@NonNull PDField field, @NonNull NativeDocumentProvider provider) {
        this.field = field;
        this.document = provider.pdf;
        this.provider = provider;
    }

    /** The fully qualified name, its parents' names and its own joined by dots. */
    @NonNull
    public String getFQN() {
        return field.getFullyQualifiedName();
    }

    @NonNull
    public String getName() {
        return field.getPartialName();
    }

    @NonNull
    public NativeFormType getType() {
        if (field instanceof PDPushButton) {
            return NativeFormType.PUSHBUTTON;
        } else if (field instanceof PDRadioButton) {
            return NativeFormType.RADIOBUTTON;
        } else if (field instanceof PDCheckBox) {
            return NativeFormType.CHECKBOX;
        } else if (field instanceof PDTextField) {
            return NativeFormType.TEXT;
        } else if (field instanceof PDListBox) {
            return NativeFormType.LISTBOX;
        } else if (field instanceof PDComboBox) {
            return NativeFormType.COMBOBOX;
        } else if (field instanceof PDSignatureField) {
            return NativeFormType.SIGNATURE;
        }
        return NativeFormType.UNKNOWN;
    }

    /** The object numbers of the field's widget annotations. */
    @NonNull
    public ArrayList<Long> getWidgetIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (PDAnnotationWidget widget : field.getWidgets()) {
            COSObjectKey key = widget.getCOSObject().getKey();
            if (key != null) {
                ids.add(key.getNumber());
            }
        }
        return ids;
    }

    public boolean isReadOnly() {
        return field.isReadOnly();
    }

    @Nullable private NativeFormControl formControl;

    /** Access to the field's value. */
    @NonNull
    public synchronized NativeFormControl getFormControl() {
        if (formControl == null) {
            formControl = new NativeFormControl(field, provider);
        }
        return formControl;
    }
}
