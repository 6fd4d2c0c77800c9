/*
 * Types a native form field as a push-button field; it adds nothing to FormField, whose
 * constructor keeps the provider index and native field.
 */
package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/**
 * A push-button form field.
 */
public final class PushButtonFormField extends FormField {

    public PushButtonFormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
