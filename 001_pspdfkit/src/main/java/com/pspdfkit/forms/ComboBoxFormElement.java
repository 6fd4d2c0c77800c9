package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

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

    /** Sets the typed text (null clears it); returns whether it was set. */
    public boolean setCustomText(@Nullable String customText) {
        return onValueChanged(getFormField().getFormControl().setCustomText(customText));
    }
}
