/*
 * Types a native form field as a combo-box field, a choice field whose widgets can also hold typed
 * text; it keeps no state of its own.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/**
 * A combo-box form field.
 */
public final class ComboBoxFormField extends ChoiceFormField {

    public ComboBoxFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
