package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * A widget of a text field.
 */
public final class TextFormElement extends FormElement {

    public TextFormElement(@NonNull TextFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @NonNull
    @Override
    public TextFormField getFormField() {
        return (TextFormField) super.getFormField();
    }

    /** The text of the field, or null when empty. */
    @Nullable
    public String getText() {
        return getFormField().getFormControl().getText();
    }

    /** Sets the text of the field; returns whether it was set. The field's listeners hear of it. */
    public boolean setText(@Nullable String text) {
        if (!onValueChanged(getFormField().getFormControl().setText(text))) return false;
        final InternalPdfDocument document = getAnnotation().getInternal().getInternalDocument();
        if (document != null) document.getFormProvider().notifyTextChanged(this, getText());
        return true;
    }

    /** Maximum number of characters, or 0 for no limit. */
    public int getMaxLength() {
        return getFormField().getFormControl().getMaxLength();
    }

    public boolean isMultiLine() {
        return getFormField().getFormControl().isMultiLine();
    }

    public boolean isPassword() {
        return getFormField().getFormControl().isPassword();
    }

    public boolean isSpellCheckEnabled() {
        return getFormField().getFormControl().isSpellCheckEnabled();
    }
}
