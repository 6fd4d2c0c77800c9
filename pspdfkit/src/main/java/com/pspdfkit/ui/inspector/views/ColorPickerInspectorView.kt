/*
 * Shows a label and a round swatch of the selected colour, and opens a colour detail view when
 * tapped. A pick there updates selectedColor and the swatch, reports the colour, then asks the
 * controller to close the detail view. The controller is only present between bindController and
 * unbindController, so opening and closing do nothing while the row is not in an inspector. The
 * row takes over the detail view's listener, so each detail view should serve one row.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled row showing the current colour. A click opens [detailView] (the palette) through the
 * inspector controller; a colour picked there is shown in the row and reported to the listener.
 */
@SuppressLint("ViewConstructor")
class ColorPickerInspectorView(
    context: Context,
    private val label: String,
    availableColors: List<Int>,
    @ColorInt defaultColor: Int,
    private val detailView: ColorPickerDetailView,
    private val listener: ColorPickerListener?
) : LinearLayout(context), PropertyInspectorView {

    fun interface ColorPickerListener {
        fun onColorPicked(view: PropertyInspectorView, @ColorInt color: Int)
    }

    /** A view listing colours to pick from, shown in place of the inspector rows. */
    interface ColorPickerDetailView : PropertyInspectorView {
        fun setOnColorPickedListener(listener: ColorPickerListener?)

        /** @return whether the selection changed. */
        fun setSelectedColor(@ColorInt color: Int): Boolean
    }

    private val swatch = View(context)
    private var controller: PropertyInspectorController? = null

    @ColorInt
    var selectedColor: Int = defaultColor
        private set

    init {
        orientation = HORIZONTAL
        // The label takes weight 1, which gives it all width left over after the fixed-size
        // swatch.
        addView(InspectorRows.label(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val size = ViewUtils.dpToPx(context, 24)
        val margin = InspectorRows.padding(context)
        addView(swatch, LayoutParams(size, size).apply { setMargins(margin, margin / 2, margin, margin / 2) })
        updateSwatch()
        // Brings the detail view in line with this row's starting colour, so both show the same
        // one.
        detailView.setSelectedColor(defaultColor)
        // Registering here replaces any listener the detail view already had.
        detailView.setOnColorPickedListener { _, color ->
            selectedColor = color
            updateSwatch()
            listener?.onColorPicked(this, color)
            // Closing the detail view after a pick returns to the rows; with no bound controller
            // this does nothing.
            controller?.hideDetailView()
        }
        // The detail view opens under this row's label as its title, and only while a controller
        // is bound.
        setOnClickListener { controller?.showDetailView(detailView, label) }
    }

    private fun updateSwatch() {
        // A new oval drawable is made on each update rather than recolouring the old one.
        swatch.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(selectedColor)
        }
    }

    override fun getView(): View = this

    override fun bindController(controller: PropertyInspectorController) {
        this.controller = controller
    }

    override fun unbindController() {
        controller = null
    }
}
