package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Buttons that move an annotation in the drawing order of its page: to the back, one step back,
 * one step forward, to the front.
 */
@SuppressLint("ViewConstructor")
class ZIndexInspectorView(
    context: Context,
    label: String,
    private val listener: ZIndexChangeListener?
) : LinearLayout(context), PropertyInspectorView {

    /** The ways an annotation can be moved. */
    enum class Move { MOVE_TO_BACK, MOVE_BACKWARD, MOVE_FORWARD, MOVE_TO_FRONT }

    fun interface ZIndexChangeListener {
        fun onMoveExecuted(view: ZIndexInspectorView, move: Move)
    }

    private val buttons = Move.values().associateWith { move ->
        TextView(context).apply {
            text = when (move) {
                Move.MOVE_TO_BACK -> "\u21E4"
                Move.MOVE_BACKWARD -> "\u2190"
                Move.MOVE_FORWARD -> "\u2192"
                Move.MOVE_TO_FRONT -> "\u21E5"
            }
            val p = InspectorRows.padding(context)
            setPadding(p, p / 2, p, p / 2)
            setOnClickListener { listener?.onMoveExecuted(this@ZIndexInspectorView, move) }
        }
    }

    init {
        orientation = HORIZONTAL
        addView(InspectorRows.label(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        buttons.values.forEach { addView(it) }
    }

    /** Enables the buttons that move the annotation forward (it is not yet at the front). */
    fun setForwardButtonsEnabled(enabled: Boolean) {
        setEnabled(enabled, Move.MOVE_FORWARD, Move.MOVE_TO_FRONT)
    }

    /** Enables the buttons that move the annotation backward (it is not yet at the back). */
    fun setBackwardButtonsEnabled(enabled: Boolean) {
        setEnabled(enabled, Move.MOVE_BACKWARD, Move.MOVE_TO_BACK)
    }

    private fun setEnabled(enabled: Boolean, vararg moves: Move) {
        moves.forEach { move ->
            buttons.getValue(move).isEnabled = enabled
            buttons.getValue(move).alpha = if (enabled) 1f else 0.4f
        }
    }

    override fun getView(): View = this
}
