/*
 * Shows a colour palette and keeps its highlighted colour in step with picks. The palette's own
 * callback moves the selection first, then forwards the colour to whichever listener was last set,
 * and the row that owns this view uses that listener.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.pspdfkit.internal.ui.inspector.ColorPaletteView
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** The palette of [availableColors]; a picked colour is reported to the listener. */
@SuppressLint("ViewConstructor")
class ColorPickerInspectorDetailView(
    context: Context,
    availableColors: List<Int>,
    @ColorInt defaultColor: Int,
    showSelectionIndicator: Boolean
) : FrameLayout(context), ColorPickerInspectorView.ColorPickerDetailView {

    private val palette = ColorPaletteView(context)
    private var listener: ColorPickerInspectorView.ColorPickerListener? = null

    init {
        val p = InspectorRows.padding(context)
        // Vertical padding is half the horizontal padding.
        setPadding(p, p / 2, p, p / 2)
        palette.availableColors = availableColors
        palette.showSelectionIndicator = showSelectionIndicator
        // The default colour is selected before the pick callback is attached, so this first
        // selection is never reported.
        palette.setSelectedColor(defaultColor)
        palette.onColorPickedListener = object : ColorPaletteView.OnColorPickedListener {
            override fun onColorPicked(colorPaletteView: ColorPaletteView, color: Int) {
                // The palette is updated before the listener is told, so the listener sees the
                // palette already showing the new colour.
                palette.setSelectedColor(color)
                listener?.onColorPicked(this@ColorPickerInspectorDetailView, color)
            }
        }
        addView(palette)
    }

    override fun setOnColorPickedListener(listener: ColorPickerInspectorView.ColorPickerListener?) {
        // Replaces any previous listener; null stops reporting.
        this.listener = listener
    }

    /**
     * Passes through the palette's result, which says whether the selection changed.
     */
    override fun setSelectedColor(@ColorInt color: Int): Boolean = palette.setSelectedColor(color)

    override fun getView(): View = this
}
