package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.NonNull
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.drawables.ColorPickerDrawable

/**
 * A view that displays the available colors to the user and allows them to select one.
 */
internal class ColorPaletteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The currently selected color.
     */
    @ColorInt
    private var selectedColor = Color.BLACK

    /**
     * The colors that can be picked from. A child view will be created for each of these colors.
     */
    var availableColors: List<Int> = emptyList()
        set(@NonNull availableColors) {
            // Views are rebuilt first so the indicator refresh below finds one child per new
            // color; reversing the order would mark the old children.
            field = availableColors
            this.updateColorViews()
            refreshSelectionIndicator()
        }

    /**
     * A listener that will be notified when a color is picked.
     */
    var onColorPickedListener: OnColorPickedListener? = null

    /**
     * True if this view should indicate visually which selectedColor of the color palette is currently selected.
     */
    var showSelectionIndicator = false
        set(showSelectionIndicator) {
            field = showSelectionIndicator
            this.refreshSelectionIndicator()
        }

    private val colorPadding = resources.getDimensionPixelSize(R.dimen.pspdf__color_picker_color_padding)
    private var measuredRows = 0
    private var measuredChildSize = 0

    /**
     * The drawable to display at the top of the current color (after it is selected)
     */
    private val selectedColorIndicatorDrawable = ViewUtils.getDrawable(context, R.drawable.pspdf__ic_color_selected, Color.WHITE)

    /**
     * The border drawable that can is used to create the appearance of the selected color.
     */
    private val selectedColorBackgroundDrawable = ViewUtils.getDrawable(context, R.drawable.pspdf__ic_color_selected_bg)

    /**
     * One shared drawable instance is used for the selected child; refreshSelectionIndicator
     * clears it from every other child so it is set on at most one child whose tag matches.
     */
    private val selectedDrawable = LayerDrawable(
        arrayOf(
            selectedColorBackgroundDrawable,
            selectedColorIndicatorDrawable
        )
    )

    private fun updateColorViews() {
        // All previous color views are dropped, so click listeners and tags from an earlier list
        // never survive.
        removeAllViews()
        for (color in availableColors) {
            val colorView = ImageView(context)
            colorView.scaleType = ImageView.ScaleType.CENTER

            // Create the colored drawable background
            val backgroundDrawable = ColorPickerDrawable(context, color, BORDER_RADIUS_DP)
            ViewCompat.setBackground(colorView, backgroundDrawable)
            // Wrap the background in a ripple for touch feedback.
            colorView.background = RippleDrawable(ColorStateList.valueOf(Color.argb(66, 255, 255, 255)), backgroundDrawable, null)
            colorView.setOnClickListener {
                // The listener only fires when the selection actually changed, so tapping the
                // already selected color while the indicator is shown reports nothing.
                val selectedChanged = setSelectedColor(color)
                if (selectedChanged) {
                    this@ColorPaletteView.onColorPickedListener?.onColorPicked(this@ColorPaletteView, color)
                }
            }
            colorView.isClickable = true
            // The color is stored in the tag so refreshSelectionIndicator can match children to
            // selectedColor without a separate index.
            colorView.tag = color
            addView(colorView)
        }
    }

    /**
     * Sets the currently selected color and refreshes the selection indicator image.
     * If [showSelectionIndicator] is false the selection indicator is not drawn.
     *
     * @param color The selectedColor to set as selected.
     *
     * @return True if the newly selected color was changed after calling this method, false otherwise.
     */
    fun setSelectedColor(@ColorInt color: Int): Boolean {
        // If the color is the same as the last selected color we return early
        // to prevent flickering.
        if (selectedColor != color || !showSelectionIndicator) {
            selectedColor = color
            refreshSelectionIndicator()
            return true
        } else {
            return false
        }
    }

    /**
     * Listener that will be used to notify listeners when a color has been selected from this view.
     */
    internal interface OnColorPickedListener {

        /**
         * Called when a given color has been picked from the ColorPaletteView
         *
         * @param colorPaletteView The view that the color was picked from.
         * @param color The color that was picked.
         */
        fun onColorPicked(@NonNull colorPaletteView: ColorPaletteView, @ColorInt color: Int)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.getDefaultSize(0, widthMeasureSpec)
        // Each cell gets an equal share of the width left after the outer padding on both sides,
        // e.g. (400 - 2 * 8) / 9 = 42 px with 8 px padding. Integer division drops the remainder,
        // which onLayout centers.
        measuredChildSize = (measuredWidth - colorPadding * 2) / ITEMS_PER_ROW
        // Uses the literal 9, the same value as ITEMS_PER_ROW; the two must stay equal or the row
        // count disagrees with the layout. With 20 colors, ceil(20 / 9.0) = 3 rows.
        measuredRows = Math.ceil(childCount / 9.0).toInt()
        // ColorPicker items take all of the size they are given and will ignore padding.
        // Since they pad the drawable relative to their size clipping them will not work.
        // So we manually subtract the padding we want.
        val itemSizeSpec = View.MeasureSpec.makeMeasureSpec(measuredChildSize - colorPadding * 2, View.MeasureSpec.EXACTLY)

        // When measuring the children use item size for the given rounded size minus any padding we want. See above.
        measureChildren(
            itemSizeSpec,
            itemSizeSpec
        )
        // Set measured dimensions, height is from measured width and rows.
        setMeasuredDimension(measuredWidth, measuredRows * measuredChildSize)
    }

    /**
     * Children are placed row by row in availableColors order, so index i sits at row i / 9 and
     * column i % 9.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childSize = measuredChildSize
        val rowWidth = childSize * ITEMS_PER_ROW
        // Center views horizontally by adding 1/2 of leftover horizontal space to the left and right.
        val leftOffset = (measuredWidth - rowWidth) / 2
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val row = i / ITEMS_PER_ROW
            val column = i % ITEMS_PER_ROW
            // Each child is shifted by colorPadding inside its cell; because measure shrank it by
            // twice the padding, this leaves an equal gap on every side.
            val actualLeft = leftOffset + column * childSize + colorPadding
            val actualTop = row * childSize + colorPadding
            // The height and width here don't include padding and are the smallest size we can be.
            child.layout(actualLeft, actualTop, actualLeft + child.measuredWidth, actualTop + child.measuredHeight)
        }
    }

    /**
     * Triggers a refresh of the selection indicator in the UI using the currently selected color.
     */
    private fun refreshSelectionIndicator() {
        if (showSelectionIndicator) {

            // Iterate through the child views and draw the selected color drawable,
            // if they match the currently selected color.
            val childCount = childCount
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                val colorView = view as? ImageView
                if (colorView != null) {
                    val colorViewSelectedColor = colorView.tag as? Int
                    // If the palette holds duplicate colors, every matching child gets the
                    // indicator.
                    if (colorViewSelectedColor != null && colorViewSelectedColor == selectedColor) {
                        // The current view matches the picked color, update the indicator image.
                        colorView.setImageDrawable(selectedDrawable)
                    } else {
                        // Making sure that no other child view
                        // still has the indicator drawable set to avoid showing
                        // multiple selections.
                        colorView.setImageDrawable(null)
                    }
                }
            }
        } else {
            // Clears any indicator left from when showSelectionIndicator was true.
            val childCount = childCount
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                val colorView = view as? ImageView
                colorView?.setImageDrawable(null)
            }
        }
    }

    companion object {
        /**
         * The number of colors that should be displayed for a single row.
         */
        internal const val ITEMS_PER_ROW = 9

        /** Border radius in DP for the color wheel point.  */
        private const val BORDER_RADIUS_DP = 4
    }
}
