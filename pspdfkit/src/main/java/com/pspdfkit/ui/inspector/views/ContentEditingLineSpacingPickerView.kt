/*
 * Wraps a RecyclerView whose adapter lists the line spacings, marks the current one and reports a
 * choice through the listener. The adapter receives the RecyclerView itself as well as the values,
 * the current spacing and the unsupported value.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.ui.inspector.LineSpacingInspectorAdapter
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * The line spacing list of the content editing styling bar. A current spacing that is not among
 * [lineSpacings] is shown first, as [unsupportedCurrentValue].
 */
@SuppressLint("ViewConstructor")
class ContentEditingLineSpacingPickerView(
    context: Context,
    lineSpacings: List<Float>,
    currentLineSpacing: Float?,
    unsupportedCurrentValue: Float?,
    listener: LineSpacingPickerListener
) : FrameLayout(context), PropertyInspectorView {

    fun interface LineSpacingPickerListener {
        fun onLineSpacingSelected(lineSpacing: Float)
    }

    init {
        val list = RecyclerView(context)
        // A vertical list; the adapter supplies the rows.
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = LineSpacingInspectorAdapter(context, list, lineSpacings, currentLineSpacing, unsupportedCurrentValue, listener)
        // The list wraps its content height, so the view grows with the number of spacings.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this
}
