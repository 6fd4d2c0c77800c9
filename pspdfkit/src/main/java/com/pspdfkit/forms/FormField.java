package com.pspdfkit.forms;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeFormControl;
import com.pspdfkit.internal.jni.NativeFormField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A form field of a document: named data shown through one or more {@link FormElement}s (its
 * widgets).
 */
public abstract class FormField {

    /** The native objects behind a form field, for the SDK's own use. */
    public static final class Internal {
        @NonNull private final NativeFormField nativeFormField;

        Internal(@NonNull NativeFormField nativeFormField) {
            this.nativeFormField = nativeFormField;
        }

        @NonNull
        public NativeFormField getNativeFormField() {
            return nativeFormField;
        }

        @NonNull
        public NativeFormControl getNativeFormControl() {
            return nativeFormField.getFormControl();
        }
    }

    @IntRange(from = 0) private final int providerIndex;
    @NonNull private final Internal internal;
    @NonNull private List<FormElement> formElements = Collections.emptyList();

    protected FormField(@IntRange(from = 0) int providerIndex, @NonNull NativeFormField nativeFormField) {
        this.providerIndex = providerIndex;
        this.internal = new Internal(nativeFormField);
    }

    /** Puts the field back to its default value; true when it was reset. */
    public boolean reset() {
        final boolean reset = internal.getNativeFormControl().reset();
        if (reset && !formElements.isEmpty()) formElements.get(0).onValueChanged(true);
        return reset;
    }

    /** Index of the document source the field belongs to. */
    @IntRange(from = 0)
    public int getProviderIndex() {
        return providerIndex;
    }

    @NonNull
    public FormType getType() {
        return NativeConverters.nativeFormTypeToFormType(internal.nativeFormField.getType());
    }

    /** The field's own (partial) name. */
    @NonNull
    public String getName() {
        return internal.nativeFormField.getName();
    }

    /** The name including the names of all parent fields, joined by dots. */
    @NonNull
    public String getFullyQualifiedName() {
        return internal.nativeFormField.getFQN();
    }

    public boolean isReadOnly() {
        return internal.nativeFormField.isReadOnly();
    }

    /** The widgets of this field. */
    @NonNull
    public List<FormElement> getFormElements() {
        return formElements;
    }

    /** The first widget of this field, or null when it has none. */
    @Nullable
    public FormElement getFormElement() {
        return formElements.isEmpty() ? null : formElements.get(0);
    }

    /** Sets the widgets of this field (done by the form provider when the document loads). */
    public void attachFormElements(@NonNull List<FormElement> formElements) {
        this.formElements = Collections.unmodifiableList(new ArrayList<>(formElements));
    }

    @NonNull
    public Internal getInternal() {
        return internal;
    }

    @NonNull
    NativeFormControl getFormControl() {
        return internal.getNativeFormControl();
    }
}
