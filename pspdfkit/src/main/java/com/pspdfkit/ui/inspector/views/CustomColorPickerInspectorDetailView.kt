/*
 * Stacks a palette above a free colour picker and keeps the two in step. A pick in either one goes
 * through onPicked, which sets the colour on both via setSelectedColor and reports it only if the
 * free picker's colour actually changed. The owning row's listener is the only receiver of those
 * reports.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.internal.ui.inspector.ColorPaletteView
import com.pspdfkit.internal.ui.inspector.CustomColorPickerView
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * The palette of [availableColors] above a free colour picker. Both show the current colour; a
 * colour picked in either is reported to the listener.
 */
@SuppressLint("ViewConstructor")
class CustomColorPickerInspectorDetailView(
    context: Context,
    availableColors: List<Int>,
    @ColorInt defaultColor: Int
) : LinearLayout(context), ColorPickerInspectorView.ColorPickerDetailView {

    private val palette = ColorPaletteView(context)
    private val customPicker = CustomColorPickerView(context)
    private var listener: ColorPickerInspectorView.ColorPickerListener? = null

    init {
        orientation = VERTICAL
        val p = InspectorRows.padding(context)
        setPadding(p, p / 2, p, p / 2)
        palette.availableColors = availableColors
        // The palette always marks the selected colour here.
        palette.showSelectionIndicator = true
        palette.onColorPickedListener = object : ColorPaletteView.OnColorPickedListener {
            override fun onColorPicked(colorPaletteView: ColorPaletteView, color: Int) = onPicked(color)
        }
        customPicker.listener = object : CustomColorPickerView.OnColorPickedListener {
            override fun onColorPicked(color: Int) = onPicked(color)
        }
        // The default is set after both pick callbacks are attached, but through setSelectedColor
        // rather than onPicked, so it is never reported.
        setSelectedColor(defaultColor)
        addView(palette)
        addView(customPicker)
    }

    private fun onPicked(@ColorInt color: Int) {
        // A pick equal to the colour already shown returns false and is not reported, so a tap on
        // the current swatch does nothing.
        if (setSelectedColor(color)) {
            listener?.onColorPicked(this, color)
        }
    }

    override fun setOnColorPickedListener(listener: ColorPickerInspectorView.ColorPickerListener?) {
        this.listener = listener
    }

    override fun setSelectedColor(@ColorInt color: Int): Boolean {
        // Whether the colour changed is judged only by the free picker's current colour; the
        // palette is updated in every case.
        val changed = customPicker.currentColor != color
        customPicker.currentColor = color
        palette.setSelectedColor(color)
        return changed
    }

    override fun getView(): View = this
}
