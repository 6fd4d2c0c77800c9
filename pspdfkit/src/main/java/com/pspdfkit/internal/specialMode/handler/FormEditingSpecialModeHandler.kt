package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.forms.setCustomValueAsync
import com.pspdfkit.internal.forms.setSelectedIndexesAsync
import com.pspdfkit.internal.forms.setTextAsync
import com.pspdfkit.internal.forms.toggleSelectionAsync
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.document.SpecialModeManager
import com.pspdfkit.internal.views.page.FormEditor
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.FormEditingController
import com.pspdfkit.ui.special_mode.manager.FormManager
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The form editing mode of a document view: one form element at a time is edited on its page, and
 * editing moves through the elements in tab order.
 */
internal class FormEditingSpecialModeHandler(
    override val fragment: PdfFragment,
    private val documentView: DocumentView,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(
    fragment.requireContext(),
    fragment as SpecialModeManager,
    onEditRecordedListener,
),
    FormEditingController,
    FormManager {

    private val listeners = CopyOnWriteArraySet<FormManager.OnFormElementEditingModeChangeListener>()

    private var currentFormElement: FormElement? = null

    override fun addOnFormElementEditingModeChangeListener(listener: FormManager.OnFormElementEditingModeChangeListener) {
        listeners.add(listener)
    }

    override fun removeOnFormElementEditingModeChangeListener(listener: FormManager.OnFormElementEditingModeChangeListener) {
        listeners.remove(listener)
    }

    override fun getCurrentlySelectedFormElement(): FormElement? = currentFormElement

    /**
     * Starts editing [formElement] on its page, applying the changes of the element edited before.
     * Returns false when forms may not be edited (license, configuration, permissions) or the element can't be.
     */
    fun selectFormElement(formElement: FormElement): Boolean {
        if (formElement === currentFormElement) return true
        if (!isEditable(formElement) ||
            !Modules.getFeatures().hasFormsLicenseAndIsEnabled(fragment.configuration, documentView.document)
        ) {
            return false
        }
        val wasEditing = currentFormElement != null
        getFormEditor(currentFormElement)?.closeEditor()
        currentFormElement = formElement
        val pageIndex = formElement.annotation.pageIndex
        val formEditor = getFormEditor(formElement)
        if (formEditor != null) {
            formEditor.openEditor(formElement, this)
        } else {
            // The page isn't laid out: scroll to it, and open the editor once it is.
            documentView.scrollTo(formElement.annotation.boundingBox, pageIndex, 0, false)
            documentView.post { if (currentFormElement === formElement) getFormEditor(formElement)?.openEditor(formElement, this) }
        }
        listeners.forEach { if (wasEditing) it.onChangeFormElementEditingMode(this) else it.onEnterFormElementEditingMode(this) }
        return true
    }

    private fun isEditable(formElement: FormElement) =
        !formElement.isReadOnly && formElement !is PushButtonFormElement && formElement !is SignatureFormElement

    private fun getFormEditor(formElement: FormElement?): FormEditor? =
        formElement?.let { documentView.getChildWithPageIndex(it.annotation.pageIndex)?.formEditor }

    override fun selectNextFormElement(): Boolean = selectInTabOrder { it.nextElement }

    /** A value committed in the edited [formElement] (a tap, a chosen option) moves on in tab order when so configured. */
    fun onValueCommitted(formElement: FormElement) {
        if (formElement === currentFormElement && fragment.configuration.isAutoSelectNextFormElementEnabled) selectNextFormElement()
    }

    override fun selectPreviousFormElement(): Boolean = selectInTabOrder { it.previousElement }

    /** Selects the first editable element reached by [step] from the current one. */
    private fun selectInTabOrder(step: (FormElement) -> FormElement?): Boolean {
        val start = currentFormElement ?: return false
        var candidate = step(start)
        while (candidate != null && candidate !== start) {
            if (isEditable(candidate)) return selectFormElement(candidate)
            candidate = step(candidate)
        }
        return false
    }

    override fun clearFormElement() {
        val formElement = currentFormElement ?: return
        val clear: Completable = when (formElement) {
            is TextFormElement -> formElement.setTextAsync("").ignoreElement()
            is ComboBoxFormElement -> formElement.setCustomValueAsync(null).ignoreElement()
                .andThen(formElement.setSelectedIndexesAsync(emptyList()))
            is ChoiceFormElement -> formElement.setSelectedIndexesAsync(emptyList())
            is CheckBoxFormElement -> if (formElement.isSelected) formElement.toggleSelectionAsync().ignoreElement() else Completable.complete()
            // A radio button group always keeps one of its buttons.
            else -> Completable.complete()
        }
        clear.observeOn(AndroidSchedulers.mainThread()).subscribe(
            { getFormEditor(formElement)?.onFormElementChanged(formElement) },
            { PdfLog.e(LOG_TAG, it, "Can't clear the form element %s.", formElement.fullyQualifiedName) },
        )
    }

    /** Applies the changes of the edited element and leaves the mode. */
    override fun finishEditing() {
        closeFormEditing()
        exitActiveMode()
    }

    /** Closes the editor of the edited element and tells the listeners that the mode ended; does nothing outside the mode. */
    fun closeFormEditing() {
        if (currentFormElement == null) return
        getFormEditor(currentFormElement)?.closeEditor()
        currentFormElement = null
        listeners.forEach { it.onExitFormElementEditingMode(this) }
    }

    private companion object {
        const val LOG_TAG = "PSPDFKit.Forms"
    }
}
