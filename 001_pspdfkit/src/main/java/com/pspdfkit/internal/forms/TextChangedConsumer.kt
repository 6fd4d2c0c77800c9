package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import io.reactivex.rxjava3.functions.Consumer

/** Used to dispatch the [FormListeners.OnTextFormFieldUpdatedListener.onTextChanged] event. */
private class TextChangedConsumer(
    private val widgetID: Int,
    private val observer: FormObserver,
    private val text: String?,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        // Non-text fields are skipped so listeners only ever see a TextFormField here.
        if (formField !is TextFormField) return
        // The text itself may be null, but the element never is: a missing element stops the
        // dispatch.
        val formElement = formField.getFormElement(widgetID) as TextFormElement? ?: return
        observer.textFieldsListeners.forEach { it.onTextChanged(formField, formElement, text) }
    }
}
