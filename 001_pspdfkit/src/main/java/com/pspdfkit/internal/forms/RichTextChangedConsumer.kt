package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import io.reactivex.rxjava3.functions.Consumer

/** Used to dispatch the [FormListeners.OnTextFormFieldUpdatedListener.onRichTextChanged] event. */
private class RichTextChangedConsumer(
    private val widgetID: Int,
    private val observer: FormObserver,
    private val richText: String,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        // Rich text only applies to text fields; other field types are skipped without an error.
        if (formField !is TextFormField) return
        // A missing element for the widget ID ends the dispatch here instead of passing null to
        // listeners.
        val formElement = formField.getFormElement(widgetID) as TextFormElement? ?: return
        observer.textFieldsListeners.forEach { it.onRichTextChanged(formField, formElement, richText) }
    }
}
