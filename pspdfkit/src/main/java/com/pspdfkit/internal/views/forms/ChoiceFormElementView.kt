package com.pspdfkit.internal.views.forms

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.internal.forms.setSelectedIndexesAsync
import com.pspdfkit.internal.specialMode.handler.FormEditingSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.FormEditingController
import io.reactivex.rxjava3.core.Single

/**
 * The editor of a list box, laid over its widget: the options in a list; the checked option is
 * written to the field when editing ends.
 */
internal class ChoiceFormElementView(context: Context) : ListView(context), FormElementView<ChoiceFormElement> {

    private var formElement: ChoiceFormElement? = null

    /** The form editing mode this editor is shown in, while it is. */
    private var controller: FormEditingController? = null

    init {
        choiceMode = CHOICE_MODE_SINGLE
        // A chosen option is a committed value.
        setOnItemClickListener { _, _, _, _ ->
            formElement?.let { (controller as? FormEditingSpecialModeHandler)?.onValueCommitted(it) }
        }
    }

    override fun getFormElement(): ChoiceFormElement? = formElement

    override fun setFormElement(formElement: ChoiceFormElement) {
        this.formElement = formElement
        choiceMode = if (formElement.isMultiSelectEnabled) CHOICE_MODE_MULTIPLE else CHOICE_MODE_SINGLE
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, formElement.options.map { it.label })
        onFormElementUpdated()
    }

    /** The indexes of the checked options, ascending. */
    private fun getCheckedIndexes(): List<Int> {
        val checked = checkedItemPositions ?: return emptyList()
        return (0 until checked.size()).filter { checked.valueAt(it) }.map { checked.keyAt(it) }.sorted()
    }

    /** Writes the checked options to the field when they changed; emits whether they were written. */
    override fun disableAndApplyChangesAsync(): Single<Boolean> {
        isEnabled = false
        val formElement = formElement ?: return Single.just(false)
        val selectedIndexes = getCheckedIndexes()
        if (selectedIndexes == formElement.selectedIndexes) return Single.just(false)
        return formElement.setSelectedIndexesAsync(selectedIndexes).toSingleDefault(true)
    }

    override fun asView(): View = this

    override fun onAttached() {
        requestFocus()
    }

    override fun onDetached() = Unit

    override fun onFormElementUpdated() {
        val formElement = formElement ?: return
        clearChoices()
        formElement.selectedIndexes.forEach { setItemChecked(it, true) }
    }

    override fun onEnterFormElementEditingMode(controller: FormEditingController) {
        this.controller = controller
    }

    override fun onChangeFormElementEditingMode(controller: FormEditingController) {
        this.controller = controller
    }

    override fun onExitFormElementEditingMode(controller: FormEditingController) {
        this.controller = null
    }
}
