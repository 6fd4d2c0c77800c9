package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The form fields of a document.
 */
public interface FormProvider {

    /** The field with the given fully qualified name, or null. */
    @Nullable
    FormField getFormFieldWithFullyQualifiedName(@NonNull String fullyQualifiedName);
}
