/*
 * Types a native form field as a signature field and builds its digital signature info from the
 * owning document and the form control's signature byte range.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;
import com.pspdfkit.signatures.DigitalSignatureInfo;

/**
 * A signature form field.
 */
public final class SignatureFormField extends FormField {

    public SignatureFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }

    /** The digital signature stored in the field (unsigned when there is none). */
    @NonNull
    public DigitalSignatureInfo getSignatureInfo() {
        final FormElement element = getFormElement();
        // The document is reached only through the first widget's annotation, so a field with no
        // widgets, or whose widget has no document, throws instead of returning info.
        if (element == null || element.getAnnotation().getInternal().getInternalDocument() == null) {
            throw new IllegalStateException("The signature field is not attached to a document.");
        }
        return new DigitalSignatureInfo(element.getAnnotation().getInternal().getInternalDocument(),
            getFormControl().getSignatureByteRange());
    }
}
