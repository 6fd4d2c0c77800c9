package com.pspdfkit.internal.forms

import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import io.reactivex.rxjava3.functions.Consumer

/** Used to dispatch the [FormListeners.OnChoiceFormFieldUpdatedListener.onCustomOptionSet] event. */
private class CustomOptionSetConsumer(
    private val widgetID: Int,
    private val observer: FormObserver,
    private val customOption: String,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        // Fields of other types are ignored silently, so a stale widget ID or a field whose type
        // changed never reaches the choice listeners.
        if (formField !is ChoiceFormField) return
        // A widget that no longer belongs to this field yields null here, and the event is dropped
        // rather than dispatched with a missing element.
        val formElement = formField.getFormElement(widgetID) as ChoiceFormElement? ?: return
        observer.choiceFieldsListeners.forEach { it.onCustomOptionSet(formField, formElement, customOption) }
    }
}
