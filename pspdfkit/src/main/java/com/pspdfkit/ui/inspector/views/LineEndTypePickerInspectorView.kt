/*
 * Shows a label above a horizontally scrolling row with one choice per line end type, named from
 * the enum constant. A tap maps the index back to availableLineEnds and reports the type only when
 * it differs from selectedType. isLineStart is only stored, for callers to tell the start and end
 * pickers apart.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView
import java.util.Locale

/**
 * A labelled row of line end types for the start ([isLineStart]) or the end of a line.
 */
@SuppressLint("ViewConstructor")
class LineEndTypePickerInspectorView(
    context: Context,
    label: String,
    availableLineEnds: List<LineEndType>,
    defaultType: LineEndType,
    val isLineStart: Boolean,
    private val listener: LineEndTypePickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface LineEndTypePickerListener {
        fun onLineEndTypePicked(view: LineEndTypePickerInspectorView, lineEndType: LineEndType)
    }

    var selectedType: LineEndType = defaultType
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        // Names are the constant names lowercased in the default locale with underscores turned
        // into spaces, so A_B reads "a b".
        val names = availableLineEnds.map { it.name.lowercase(Locale.getDefault()).replace('_', ' ') }
        // If defaultType is not among availableLineEnds, indexOf gives -1 and is passed on as the
        // selected index.
        val row = InspectorRows.choiceRow(context, names, availableLineEnds.indexOf(defaultType)) { index ->
            val type = availableLineEnds[index]
            // Picking the already selected type is ignored.
            if (type != selectedType) {
                selectedType = type
                listener?.onLineEndTypePicked(this, type)
            }
        }
        // The choice row scrolls sideways, so a long list of types does not squeeze the label's
        // width.
        addView(HorizontalScrollView(context).apply { addView(row) })
    }

    override fun getView(): View = this
}
