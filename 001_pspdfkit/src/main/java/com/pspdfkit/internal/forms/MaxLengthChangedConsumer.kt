package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import io.reactivex.rxjava3.functions.Consumer

/** Used to dispatch the [FormListeners.OnTextFormFieldUpdatedListener.onMaxLengthChanged] event. */
private class MaxLengthChangedConsumer(
    private val widgetID: Int,
    private val observer: FormObserver,
    private val maxLength: Int,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        // Only text fields carry a maximum length; any other field type ends the dispatch without
        // notifying listeners.
        if (formField !is TextFormField) return
        // If no element of this field matches the widget ID, nothing is dispatched, so listeners
        // always receive a non-null element.
        val formElement = formField.getFormElement(widgetID) as TextFormElement? ?: return
        observer.textFieldsListeners.forEach { it.onMaxLengthChanged(formField, formElement, maxLength) }
    }
}
