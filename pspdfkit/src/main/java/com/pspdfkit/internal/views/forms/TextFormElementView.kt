package com.pspdfkit.internal.views.forms

import android.content.Context
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.javaScriptActionString
import com.pspdfkit.internal.forms.setTextAsync
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.views.forms.formatting.TextFieldJavaScriptKeystrokeValidationInputFilter
import com.pspdfkit.internal.views.forms.formatting.getBestInputType
import com.pspdfkit.ui.special_mode.controller.FormEditingController
import io.reactivex.rxjava3.core.Single

/**
 * The editor of a text field, laid over its widget: typed text is checked by the field's maximum
 * length and keystroke script, and written to the field when editing ends.
 */
internal class TextFormElementView(context: Context) : AppCompatEditText(context), FormElementView<TextFormElement> {

    private var formElement: TextFormElement? = null

    /** The form editing mode this editor is shown in, while it is. */
    private var controller: FormEditingController? = null

    init {
        background = null
        setPadding(0, 0, 0, 0)
    }

    override fun getFormElement(): TextFormElement? = formElement

    override fun setFormElement(formElement: TextFormElement) {
        this.formElement = formElement
        inputType = formElement.getBestInputType(context.contentResolver)
        val isMultiLine = formElement.isMultiLine
        maxLines = if (isMultiLine) Int.MAX_VALUE else 1
        // A single line ends with the keyboard's "next" action, which moves on in tab order.
        if (!isMultiLine) imeOptions = EditorInfo.IME_ACTION_NEXT
        gravity = if (isMultiLine) Gravity.TOP or Gravity.START else Gravity.CENTER_VERTICAL or Gravity.START
        // The field's own text is set before the filters, which check only what is typed.
        setText(formElement.text.orEmpty())
        val filters = ArrayList<InputFilter>()
        if (formElement.maxLength > 0) filters.add(InputFilter.LengthFilter(formElement.maxLength))
        if (formElement.javaScriptActionString != null) filters.add(TextFieldJavaScriptKeystrokeValidationInputFilter(formElement))
        this.filters = filters.toTypedArray()
    }

    /**
     * The text size for [text] in this view: single-line text fills most of the widget's height and
     * shrinks until it fits its width; multi-line text keeps the current size.
     */
    fun calculateTextSizeForCurrentFormElement(text: String): Float {
        val availableHeight = height - paddingTop - paddingBottom
        val availableWidth = width - paddingLeft - paddingRight
        if (maxLines != 1 || availableHeight <= 0 || availableWidth <= 0) return textSize
        val size = availableHeight * SINGLE_LINE_HEIGHT_RATIO
        val textWidth = paint.measureText(text) * size / paint.textSize
        return if (textWidth > availableWidth) maxOf(MIN_TEXT_SIZE, size * availableWidth / textWidth) else size
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTextSize()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateTextSize()
    }

    private fun updateTextSize() {
        val size = calculateTextSizeForCurrentFormElement(text?.toString().orEmpty())
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /** Writes the text to the field when it changed; emits whether it was written. */
    override fun disableAndApplyChangesAsync(): Single<Boolean> {
        isEnabled = false
        val formElement = formElement ?: return Single.just(false)
        val newText = text?.toString().orEmpty()
        if (newText == formElement.text.orEmpty()) return Single.just(false)
        return formElement.setTextAsync(newText)
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_NEXT && controller?.selectNextFormElement() == true) return
        super.onEditorAction(actionCode)
    }

    override fun asView(): View = this

    override fun onAttached() {
        requestFocus()
        KeyboardUtils.showKeyboard(this)
    }

    override fun onDetached() {
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onFormElementUpdated() {
        val newText = formElement?.text.orEmpty()
        if (text?.toString() != newText) setText(newText)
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

    private companion object {
        const val SINGLE_LINE_HEIGHT_RATIO = 0.7f
        const val MIN_TEXT_SIZE = 4f
    }
}
