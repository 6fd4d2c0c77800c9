package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField

/** Call used to look up a cached field by its fully qualified name. */
private class FormFieldLookup(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int,
    private val formFieldFQN: String,
) : () -> FormField? {
    /**
     * Returns null when the cache has no field with this name for the given provider index.
     */
    override fun invoke(): FormField? {
        return formProvider.getFormCache().getFieldByFullyQualifiedName(providerIndex, formFieldFQN)
    }
}
