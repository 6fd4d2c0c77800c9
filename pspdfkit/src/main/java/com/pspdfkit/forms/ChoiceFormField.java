/*
 * Types a native form field as a choice field; ComboBoxFormField extends it, and ChoiceFormElement
 * casts to it to reach the form control.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/**
 * A choice form field.
 */
public class ChoiceFormField extends FormField {

    public ChoiceFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
