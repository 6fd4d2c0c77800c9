package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/**
 * A widget of a signature field.
 */
public final class SignatureFormElement extends FormElement {

    public SignatureFormElement(@NonNull SignatureFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @NonNull
    @Override
    public SignatureFormField getFormField() {
        return (SignatureFormField) super.getFormField();
    }

    /** Whether the field holds a digital signature. */
    public boolean isSigned() {
        return getFormField().getSignatureInfo().isSigned();
    }
}
