/*
 * Builds a label above a row of choices, one per non-null border preset, each shown as a short
 * text drawing. A tap maps the row index back to the filtered preset list, stores it as
 * selectedPreset and reports it only when it differs from the current one.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled row of border looks to choose from. */
@SuppressLint("ViewConstructor")
class BorderStylePickerInspectorView(
    context: Context,
    label: String,
    private val borderStylePresets: List<BorderStylePreset?>,
    defaultPreset: BorderStylePreset,
    private val listener: BorderStylePickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface BorderStylePickerListener {
        fun onBorderStylePicked(view: BorderStylePickerInspectorView, preset: BorderStylePreset)
    }

    var selectedPreset: BorderStylePreset = defaultPreset
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.label(context, label))
        // Null entries are dropped, so row indices refer to this filtered list, not to
        // borderStylePresets.
        val presets = borderStylePresets.filterNotNull()
        addView(
            InspectorRows.choiceRow(context, presets.map { sample(it) }, presets.indexOf(defaultPreset)) { index ->
                val preset = presets[index]
                // Picking the preset that is already selected is ignored; presets compare by
                // value, so an equal copy counts as the same.
                if (preset != selectedPreset) {
                    selectedPreset = preset
                    listener?.onBorderStylePicked(this, preset)
                }
            }
        )
    }

    override fun getView(): View = this

    internal companion object {
        /** A short text drawing of the border: a line, a dashed line or a cloud edge. */
        fun sample(preset: BorderStylePreset): String = when {
            // The cloud effect is checked first, so a cloudy preset shows the cloud drawing
            // whatever its border style.
            preset.borderEffect == BorderEffect.CLOUDY -> "\u25E0\u25E0\u25E0"
            preset.borderStyle == BorderStyle.NONE -> "\u2205"
            preset.borderStyle == BorderStyle.DASHED -> {
                val dashes = preset.dashArray.orEmpty()
                // Dash and gap lengths come from the first two dash array entries, default 1,
                // clamped to 1..3; dashes [3, 3] give three lines, three spaces, three lines,
                // three spaces, three lines, and [5] clamps the dash to 3 with a one-space gap.
                val dash = "\u2500".repeat((dashes.getOrNull(0) ?: 1).coerceIn(1, 3))
                val gap = " ".repeat((dashes.getOrNull(1) ?: 1).coerceIn(1, 3))
                "$dash$gap$dash$gap$dash"
            }
            else -> "\u2500\u2500\u2500\u2500\u2500"
        }
    }
}
