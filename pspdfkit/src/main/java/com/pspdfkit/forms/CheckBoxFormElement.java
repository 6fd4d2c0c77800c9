package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/**
 * A widget of a check-box field.
 */
public final class CheckBoxFormElement extends FormElement {

    public CheckBoxFormElement(@NonNull CheckBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    public boolean isSelected() {
        return getFormField().getFormControl().isSelected(getAnnotation().getObjectNumber());
    }

    /** Checks or unchecks the box; returns whether it changed. */
    public boolean toggleSelection() {
        return onValueChanged(getFormField().getFormControl().setSelected(getAnnotation().getObjectNumber(), !isSelected()));
    }
}
