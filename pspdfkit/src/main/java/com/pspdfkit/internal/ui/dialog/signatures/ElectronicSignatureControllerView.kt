package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureColorOptions

/** Row or column of the three ink colors of the signature options; the selected one has a border. */
internal class ElectronicSignatureControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** Listener for ink color changes. */
    fun interface Listener {
        fun onInkColorChange(@ColorInt color: Int)
    }

    enum class Orientation { HORIZONTAL, VERTICAL }

    private var listener: Listener? = null
    private val colorButtons = mutableMapOf<View, Int>()
    private val buttonSize = resources.getDimensionPixelSize(R.dimen.pspdf__signature_canvas_controller_picker_circles_size)
    private val buttonPadding = resources.getDimensionPixelSize(R.dimen.pspdf__signature_canvas_controller_picker_circles_padding)

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Adds one button per color option; the first one starts selected. */
    fun initColorButtons(colorOptions: SignatureColorOptions) {
        ColorButtonDrawableCreator.initConstants(context)
        removeAllViews()
        colorButtons.clear()
        listOf(colorOptions.option1(context), colorOptions.option2(context), colorOptions.option3(context)).forEach { color ->
            val button = View(context).apply {
                background = ColorButtonDrawableCreator.create(color)
                setOnClickListener {
                    setCurrentlySelectedColor(color)
                    listener?.onInkColorChange(color)
                }
            }
            colorButtons[button] = color
            addView(button, LayoutParams(buttonSize, buttonSize).apply { setMargins(buttonPadding, buttonPadding, buttonPadding, buttonPadding) })
        }
        getChildAt(0)?.isSelected = true
    }

    fun setOrientation(orientation: Orientation) {
        setOrientation(if (orientation == Orientation.HORIZONTAL) HORIZONTAL else VERTICAL)
    }

    /** Marks the button of the color as selected; a color without a button leaves the selection as is. */
    fun setCurrentlySelectedColor(@ColorInt color: Int) {
        if (color !in colorButtons.values) return
        colorButtons.forEach { (button, buttonColor) -> button.isSelected = buttonColor == color }
    }
}
