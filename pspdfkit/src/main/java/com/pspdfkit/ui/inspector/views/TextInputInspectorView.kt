/*
 * Stacks a label over a padded text field and reports the full text to the listener after each
 * edit. The default value is set before the watcher is attached, so the initial text is never
 * reported; later edits, whether typed or set in code, are.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled text field; every edit is reported to the listener. */
@SuppressLint("ViewConstructor")
class TextInputInspectorView(
    context: Context,
    label: String,
    defaultValue: String,
    private val listener: TextInputListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface TextInputListener {
        fun onTextInput(view: TextInputInspectorView, text: String)
    }

    private val editText = EditText(context)

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        val p = InspectorRows.padding(context)
        editText.setText(defaultValue)
        editText.setPadding(p, p / 2, p, p / 2)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null editable is reported as an empty string, so the listener never gets null.
                listener?.onTextInput(this@TextInputInspectorView, s?.toString() ?: "")
            }
        })
        addView(editText)
    }

    override fun getView(): View = this
}
