package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/**
 * A widget of a radio-button field: one of the field's choices.
 */
public final class RadioButtonFormElement extends FormElement {

    public RadioButtonFormElement(@NonNull RadioButtonFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    public boolean isSelected() {
        return getFormField().getFormControl().isSelected(getAnnotation().getObjectNumber());
    }

    /** Selects this button (and so deselects the others of the field); returns whether it changed. */
    public boolean select() {
        return onValueChanged(getFormField().getFormControl().setSelected(getAnnotation().getObjectNumber(), true));
    }
}
