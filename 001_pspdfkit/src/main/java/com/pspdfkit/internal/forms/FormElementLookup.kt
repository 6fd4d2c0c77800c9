package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement

/** Call used to look up the cached form element of a widget annotation. */
private class FormElementLookup(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int,
    private val widgetID: Int,
) : () -> FormElement? {
    /**
     * Returns null when the cache holds no element for this widget on the given provider index.
     */
    override fun invoke(): FormElement? {
        return formProvider.getFormCache().getFormElementForAnnotation(providerIndex, widgetID)
    }
}
