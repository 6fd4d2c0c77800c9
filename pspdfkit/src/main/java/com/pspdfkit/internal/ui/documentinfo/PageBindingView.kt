/*
 * Shows one page-binding option as an icon plus a localized label, tinted by selection state.
 * Inflating the layout in init fills the two child views. Every later change, whether to the
 * binding, to the colors through updateColors, or to the selected flag, goes through
 * updateIconAndText. That method rebuilds the label text and the tinted drawable from the current
 * state.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

internal class PageBindingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val pageBindingIcon: ImageView
    private val pageBindingTitle: TextView

    @ColorInt
    private var defaultTextColor = Color.BLACK

    @ColorInt
    private var defaultIconColor = Color.BLACK

    @ColorInt
    private var selectedColor = Color.BLUE

    /**
     * Setting this redraws the view at once. Any value other than LEFT_EDGE is drawn as the
     * right-edge option.
     */
    var pageBinding = PageBinding.LEFT_EDGE
        set(value) {
            field = value
            updateIconAndText()
        }

    init {
        // Attaches the inflated children to this layout, so the findViewById lookups below can
        // find them. Those lookups must come after this call.
        LayoutInflater.from(context).inflate(R.layout.pspdf__page_binding_view, this, true)
        pageBindingIcon = findViewById(R.id.pspdf__document_info_binding_icon)
        pageBindingTitle = findViewById(R.id.pspdf__document_info_binding_title)
    }

    /**
     * Stores all three colors before a single redraw. Until this is called, text and icon are
     * black and selection is blue.
     */
    fun updateColors(@ColorInt defaultTextColor: Int, @ColorInt defaultIconColor: Int, @ColorInt selectedColor: Int) {
        this.defaultTextColor = defaultTextColor
        this.defaultIconColor = defaultIconColor
        this.selectedColor = selectedColor

        updateIconAndText()
    }

    /**
     * Calls super first so that isSelected already holds the new value when updateIconAndText
     * picks the colors.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateIconAndText()
    }

    private fun updateIconAndText() {
        // Selection replaces both the icon and the text color with selectedColor. With the
        // defaults, a selected view draws both in blue instead of black.
        @ColorInt val iconColor = if (isSelected) selectedColor else defaultIconColor
        @ColorInt val textColor = if (isSelected) selectedColor else defaultTextColor

        pageBindingTitle.setTextColor(textColor)

        if (pageBinding == PageBinding.LEFT_EDGE) {
            pageBindingTitle.text = LocalizationUtils.getString(context, R.string.pspdf__page_binding_left)
            pageBindingIcon.setImageDrawable(
                ViewUtils.getDrawable(context, R.drawable.pspdf__document_binding_left, iconColor),
            )
        } else {
            pageBindingTitle.text = LocalizationUtils.getString(context, R.string.pspdf__page_binding_right)
            pageBindingIcon.setImageDrawable(
                ViewUtils.getDrawable(context, R.drawable.pspdf__document_binding_right, iconColor),
            )
        }
    }
}
