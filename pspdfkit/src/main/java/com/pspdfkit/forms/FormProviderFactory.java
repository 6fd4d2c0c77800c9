/*
 * Builds a document's form provider: the static method wraps the given internal document in a new
 * InternalFormProvider, and the private constructor blocks instances.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.forms.InternalFormProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * Creates the form provider of a document.
 */
public final class FormProviderFactory {

    private FormProviderFactory() {
    }

    @NonNull
    public static InternalFormProvider createFromInternalDocument(@NonNull InternalPdfDocument document) {
        return new InternalFormProvider(document);
    }
}
