/*
 * Groups the callback interfaces for form-field changes in a class that cannot be instantiated.
 * Text-field listeners hear of text, rich-text and maximum-length changes, and choice-field
 * listeners hear when a custom option is set.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listeners notified when form fields change.
 */
public final class FormListeners {

    /**
     * Private, so the class serves only as a namespace.
     */
    private FormListeners() {
    }

    /** Changes of text fields. */
    public interface OnTextFormFieldUpdatedListener {
        void onTextChanged(@NonNull TextFormField formField, @NonNull TextFormElement formElement, @Nullable String text);

        void onRichTextChanged(@NonNull TextFormField formField, @NonNull TextFormElement formElement, @NonNull String richText);

        void onMaxLengthChanged(@NonNull TextFormField formField, @NonNull TextFormElement formElement, int maxLength);
    }

    /** Changes of choice fields. */
    public interface OnChoiceFormFieldUpdatedListener {
        void onCustomOptionSet(@NonNull ChoiceFormField formField, @NonNull ChoiceFormElement formElement, @Nullable String customOption);
    }
}
