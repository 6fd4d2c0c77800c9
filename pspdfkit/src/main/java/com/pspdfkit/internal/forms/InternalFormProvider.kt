/*
 * Keeps a document's form state: a cache of fields and their widget elements, an observer that
 * routes change events to registered listeners, and an unsaved-changes flag. The cache is built on
 * first use from the native form manager. Lookups by name go through the cache across all document
 * sources. The create methods map a native field to its field class and a field to its element
 * class. Listener registration and the notify calls pass straight to the observer, whose dispatch
 * also sets the unsaved flag.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.CheckBoxFormField
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.ComboBoxFormField
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.FormProvider
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.forms.PushButtonFormField
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.RadioButtonFormField
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.forms.SignatureFormField
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.jni.NativeFormField
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * The form of a document: its fields and their widgets, read once from the native form manager
 * into a [FormCache]. Field changes reach the listeners through the [FormObserver].
 */
class InternalFormProvider(private val document: InternalPdfDocument) : FormProvider {

    /**
     * Built on first access from getFormCache or a name lookup, so the native form manager is only
     * queried once the form is used. Kotlin's default lazy is synchronized, which gives one cache
     * per provider.
     */
    private val lazyFormCache: FormCache by lazy { FormCache(this, document, document.nativeDocument.getFormManager()) }

    internal val formObserver = FormObserver(this)

    /**
     * Set by every text, rich text, max length and custom option event that FormObserver
     * dispatches, before its field lookup runs, so even a failed lookup counts as a change. Widget
     * and tab order updates leave it alone.
     */
    private var hasUnsavedChanges = false

    fun getFormCache(): FormCache = lazyFormCache

    /**
     * Sources are tried in index order and the first hit wins: if sources 0 and 1 both hold the
     * name, the field from source 0 is returned. No sources or no match gives null.
     */
    override fun getFormFieldWithFullyQualifiedName(fullyQualifiedName: String): FormField? =
        document.documentSources.indices.firstNotNullOfOrNull { lazyFormCache.getFieldByFullyQualifiedName(it, fullyQualifiedName) }

    /** A form field of the class of the native field's type. */
    fun createFormField(providerIndex: Int, nativeFormField: NativeFormField): FormField =
        when (NativeConverters.nativeFormTypeToFormType(nativeFormField.type)) {
            FormType.PUSHBUTTON -> PushButtonFormField(providerIndex, nativeFormField)
            FormType.RADIOBUTTON -> RadioButtonFormField(providerIndex, nativeFormField)
            FormType.CHECKBOX -> CheckBoxFormField(providerIndex, nativeFormField)
            FormType.COMBOBOX -> ComboBoxFormField(providerIndex, nativeFormField)
            // List boxes get the base choice class; any type not named above, including unknown
            // ones, becomes a text field.
            FormType.LISTBOX -> ChoiceFormField(providerIndex, nativeFormField)
            FormType.SIGNATURE -> SignatureFormField(providerIndex, nativeFormField)
            else -> TextFormField(providerIndex, nativeFormField)
        }

    /** The form element that shows [formField] in the widget [annotation]. */
    fun createFormElement(formField: FormField, annotation: WidgetAnnotation): FormElement = when (formField) {
        is PushButtonFormField -> PushButtonFormElement(formField, annotation)
        is RadioButtonFormField -> RadioButtonFormElement(formField, annotation)
        is CheckBoxFormField -> CheckBoxFormElement(formField, annotation)
        is ComboBoxFormField -> ComboBoxFormElement(formField, annotation)
        is ChoiceFormField -> ChoiceFormElement(formField, annotation)
        is SignatureFormField -> SignatureFormElement(formField, annotation)
        is TextFormField -> TextFormElement(formField, annotation)
        else -> throw IllegalArgumentException("Unsupported form field type ${formField.type}.")
    }

    fun attachFormElement(formField: FormField, formElements: List<FormElement>) {
        formField.attachFormElements(formElements)
    }

    /**
     * The set keeps one entry per listener, so adding a listener twice still notifies it once. The
     * observer reads the set only when an event reaches the main thread, so listeners added before
     * then are included.
     */
    fun addOnTextFormFieldUpdatedListener(listener: FormListeners.OnTextFormFieldUpdatedListener) {
        formObserver.textFieldsListeners.add(listener)
    }

    fun removeOnTextFormFieldUpdatedListener(listener: FormListeners.OnTextFormFieldUpdatedListener) {
        formObserver.textFieldsListeners.remove(listener)
    }

    fun addOnChoiceFormFieldUpdatedListener(listener: FormListeners.OnChoiceFormFieldUpdatedListener) {
        formObserver.choiceFieldsListeners.add(listener)
    }

    fun removeOnChoiceFormFieldUpdatedListener(listener: FormListeners.OnChoiceFormFieldUpdatedListener) {
        formObserver.choiceFieldsListeners.remove(listener)
    }

    /** Tells the text field listeners that the text of the element's field changed. */
    fun notifyTextChanged(formElement: TextFormElement, text: String?) =
        formObserver.onTextChanged(formElement.formField.providerIndex, formElement.fullyQualifiedName, formElement.annotation.objectNumber, text)

    /** Tells the choice field listeners that the typed text of the element's field changed. */
    fun notifyCustomOptionSet(formElement: ComboBoxFormElement, customOption: String?) =
        formObserver.onCustomOptionSet(formElement.formField.providerIndex, formElement.fullyQualifiedName, formElement.annotation.objectNumber, customOption)

    /** Records that a form value changed, so that the document has something to save. */
    fun markFormAsModified() {
        hasUnsavedChanges = true
    }

    fun hasUnsavedChanges(): Boolean = hasUnsavedChanges

    fun markFormAsSavedToDisk() {
        // Only this call clears the flag; the next dispatched change sets it again.
        hasUnsavedChanges = false
    }
}
