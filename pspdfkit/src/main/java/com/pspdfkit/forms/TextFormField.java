/*
 * Types a native form field as a text field; TextFormElement casts to it to read and set text
 * through its form control.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/**
 * A text form field.
 */
public final class TextFormField extends FormField {

    public TextFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
