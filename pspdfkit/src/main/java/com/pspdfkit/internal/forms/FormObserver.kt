package com.pspdfkit.internal.forms

import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Receives the notifications about changed form fields and widgets, looks the affected field or
 * element up in the form cache and hands the change to the form listeners on the main thread.
 */
internal class FormObserver(private val formProvider: InternalFormProvider) {

    val textFieldsListeners = CopyOnWriteArraySet<FormListeners.OnTextFormFieldUpdatedListener>()

    val choiceFieldsListeners = CopyOnWriteArraySet<FormListeners.OnChoiceFormFieldUpdatedListener>()

    fun onTextChanged(providerIndex: Int, formFieldFQN: String, widgetID: Int, text: String?) =
        dispatch(providerIndex, formFieldFQN, widgetID, TextChangedConsumer(widgetID, this, text))

    fun onRichTextChanged(providerIndex: Int, formFieldFQN: String, widgetID: Int, richText: String) =
        dispatch(providerIndex, formFieldFQN, widgetID, RichTextChangedConsumer(widgetID, this, richText))

    fun onMaxLengthChanged(providerIndex: Int, formFieldFQN: String, widgetID: Int, maxLength: Int) =
        dispatch(providerIndex, formFieldFQN, widgetID, MaxLengthChangedConsumer(widgetID, this, maxLength))

    fun onCustomOptionSet(providerIndex: Int, formFieldFQN: String, widgetID: Int, customOption: String?) =
        dispatch(providerIndex, formFieldFQN, widgetID, CustomOptionSetConsumer(widgetID, this, customOption))

    /** Reads the changed widget's annotation again from the native side. */
    fun onWidgetUpdated(providerIndex: Int, widgetID: Int) {
        val lookup = FormElementLookup(formProvider, providerIndex, widgetID)
        Maybe.fromCallable { lookup() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnnotationSynchronizer, WidgetUpdateErrorLogger(widgetID, providerIndex))
    }

    fun onTabOrderChanged(providerIndex: Int) {
        val action = TabOrderChangedAction(formProvider, providerIndex)
        Completable.fromAction { action() }.subscribe({}, TabOrderErrorLogger)
    }

    private fun dispatch(providerIndex: Int, formFieldFQN: String, widgetID: Int, consumer: Consumer<FormField>) {
        formProvider.markFormAsModified()
        val lookup = FormFieldLookup(formProvider, providerIndex, formFieldFQN)
        Maybe.fromCallable { lookup() }
            .onErrorResumeNext(FormFieldLookupErrorHandler(formFieldFQN, providerIndex))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, WidgetUpdateErrorLogger(widgetID, providerIndex))
    }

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

    /** Used to dispatch the [FormListeners.OnChoiceFormFieldUpdatedListener.onCustomOptionSet] event. */
    private class CustomOptionSetConsumer(
        private val widgetID: Int,
        private val observer: FormObserver,
        private val customOption: String?,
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

    /** Logs errors that happened while looking up form fields. */
    private class FormFieldLookupErrorHandler(private val formFieldFQN: String, private val providerIndex: Int) :
        Function<Throwable, MaybeSource<out FormField>> {
        /**
         * Errors are logged and converted to an empty result, so a failed lookup behaves like a field
         * that was not found.
         */
        override fun apply(throwable: Throwable): MaybeSource<out FormField> {
            PdfLog.e(
                "PSPDFKit.Forms",
                throwable,
                "Error while retrieving the field %s on page %d.",
                formFieldFQN,
                providerIndex,
            )
            // Completing empty keeps the stream alive; downstream sees no field instead of an error.
            return Maybe.empty()
        }
    }

    /** Logs any errors that happen while processing the updates to a form element. */
    private class WidgetUpdateErrorLogger(private val widgetID: Int, private val providerIndex: Int) : Consumer<Throwable> {
        /**
         * Only logs; the failing update is not retried and the error goes no further.
         */
        override fun accept(throwable: Throwable) {
            PdfLog.e(
                "PSPDFKit.Forms",
                throwable,
                "Error while processing the form element with id %s on page %d.",
                widgetID,
                providerIndex,
            )
        }
    }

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

    /**
     * Directly synchronizes the annotation associated with a form element.
     *
     * This works only if the annotation object is attached and will synchronize the state from native.
     */
    private object AnnotationSynchronizer : Consumer<FormElement> {
        /**
         * A detached annotation is left untouched, so calling this on a not yet attached element has
         * no effect.
         */
        override fun accept(formElement: FormElement) {
            // Only resynchronize if the object is already attached.
            formElement.annotation.internal.synchronizeFromNativeObjectIfAttached()
        }
    }

    /** Call that notifies the form cache that the tab order has changed. */
    private class TabOrderChangedAction(
        private val formProvider: InternalFormProvider,
        private val providerIndex: Int,
    ) : () -> Unit {
        /**
         * The cache is told per provider index, so only that provider's cached tab order is affected.
         */
        override fun invoke() {
            formProvider.getFormCache().onTabOrderChanged(providerIndex)
        }
    }

    private object TabOrderErrorLogger : Consumer<Throwable> {
        /**
         * Tab order errors are only logged, so a failed refresh does not propagate to the caller.
         */
        override fun accept(throwable: Throwable) {
            PdfLog.e("PSPDFKit.Forms", throwable, "Error while processing a tab order that has changed.")
        }
    }
}

/**
 * Matches on the annotation object number; the first match wins, and null means no element of this
 * field uses that object.
 */
internal fun FormField.getFormElement(annotationObjectNumber: Int): FormElement? {
    return formElements.firstOrNull { it.annotation.objectNumber == annotationObjectNumber }
}
