package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * A widget of a combo-box field, which may also hold a text typed by the user.
 */
public final class ComboBoxFormElement extends ChoiceFormElement {

    public ComboBoxFormElement(@NonNull ComboBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** The text typed instead of choosing an option, or null. */
    @Nullable
    public String getCustomText() {
        return getFormField().getFormControl().getCustomText();
    }

    /** Sets the typed text (null clears it); returns whether it was set. The field's listeners hear of it. */
    public boolean setCustomText(@Nullable String customText) {
        if (!onValueChanged(getFormField().getFormControl().setCustomText(customText))) return false;
        final InternalPdfDocument document = getAnnotation().getInternal().getInternalDocument();
        if (document != null) document.getFormProvider().notifyCustomOptionSet(this, customText);
        return true;
    }
}
