/*
 * Wraps a single-line text field in a padded frame and forwards its text to the listener after
 * every edit. The initial name, or an empty string when it is null, is set before the watcher is
 * added, so the setup text is not reported.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A text field for the name of a measurement scale. */
@SuppressLint("ViewConstructor")
class ScaleNameInspectorView(
    context: Context,
    initialName: String?,
    private val listener: NameChangeListener
) : FrameLayout(context), PropertyInspectorView {

    fun interface NameChangeListener {
        fun onNameChanged(name: String)
    }

    private val editText = EditText(context)

    init {
        val p = InspectorRows.padding(context)
        // Half the row padding goes above and below, and the full padding at the sides.
        setPadding(p, p / 2, p, p / 2)
        editText.setSingleLine()
        editText.setText(initialName.orEmpty())
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A null editable is reported as an empty name, so the listener always gets a non-null
            // string.
            override fun afterTextChanged(s: Editable?) = listener.onNameChanged(s?.toString().orEmpty())
        })
        addView(editText)
    }

    override fun getView(): View = this
}
