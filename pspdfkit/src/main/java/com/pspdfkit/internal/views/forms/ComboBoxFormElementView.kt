package com.pspdfkit.internal.views.forms

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.contents
import com.pspdfkit.internal.forms.javaScriptActionString
import com.pspdfkit.internal.forms.setCustomValueAsync
import com.pspdfkit.internal.forms.setSelectedIndexesAsync
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.views.forms.formatting.ComboBoxJavaScriptKeystrokeValidationInputFilter
import com.pspdfkit.internal.views.forms.formatting.getBestInputType
import com.pspdfkit.internal.specialMode.handler.FormEditingSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.FormEditingController
import io.reactivex.rxjava3.core.Single

/**
 * The editor of a combo box, laid over its widget: the options drop down under it, and a text
 * that is no option may be typed. The choice is written to the field when editing ends.
 */
internal class ComboBoxFormElementView(context: Context) : AppCompatAutoCompleteTextView(context), FormElementView<ComboBoxFormElement> {

    private var formElement: ComboBoxFormElement? = null

    /** The form editing mode this editor is shown in, while it is. */
    private var controller: FormEditingController? = null

    init {
        background = null
        setPadding(0, 0, 0, 0)
        threshold = 0
        setSingleLine()
        // A chosen option is a committed value.
        setOnItemClickListener { _, _, _, _ ->
            formElement?.let { (controller as? FormEditingSpecialModeHandler)?.onValueCommitted(it) }
        }
    }

    override fun getFormElement(): ComboBoxFormElement? = formElement

    override fun setFormElement(formElement: ComboBoxFormElement) {
        this.formElement = formElement
        inputType = formElement.getBestInputType(context.contentResolver)
        setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, formElement.options.map { it.label }))
        // The field's own contents are set before the filter, which checks only what is typed.
        onFormElementUpdated()
        if (formElement.javaScriptActionString != null) filters = arrayOf(ComboBoxJavaScriptKeystrokeValidationInputFilter(formElement))
    }

    /** Writes the chosen option, or else the typed text, to the field when it changed; emits whether it was written. */
    override fun disableAndApplyChangesAsync(): Single<Boolean> {
        isEnabled = false
        dismissDropDown()
        val formElement = formElement ?: return Single.just(false)
        val newContents = text?.toString().orEmpty()
        if (newContents == formElement.contents) return Single.just(false)
        val optionIndex = formElement.options.indexOfFirst { it.label == newContents }
        return if (optionIndex >= 0) {
            formElement.setSelectedIndexesAsync(listOf(optionIndex)).toSingleDefault(true)
        } else {
            formElement.setCustomValueAsync(newContents.ifEmpty { null })
        }
    }

    override fun asView(): View = this

    override fun onAttached() {
        requestFocus()
        KeyboardUtils.showKeyboard(this)
        post { if (isAttachedToWindow && windowToken != null) showDropDown() }
    }

    override fun onDetached() {
        dismissDropDown()
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onFormElementUpdated() {
        val contents = formElement?.contents.orEmpty()
        if (text?.toString() != contents) setText(contents, false)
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
