/*
 * Types a native form field as a radio-button field, whose widgets each select one choice through
 * the field's form control; it keeps no state.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/**
 * A radio-button form field.
 */
public final class RadioButtonFormField extends FormField {

    public RadioButtonFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
