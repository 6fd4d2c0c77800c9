package com.pspdfkit.ui

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IntRange
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem

/**
 * A small toolbar of text buttons shown over the document of [fragment], at a point of a page.
 */
open class PopupToolbar(protected val fragment: PdfFragment) {

    fun interface OnPopupToolbarItemClickedListener {
        /** @return whether the click was handled. */
        fun onItemClicked(item: PopupToolbarMenuItem): Boolean
    }

    /** The entries, in order. */
    var menuItems: List<PopupToolbarMenuItem> = emptyList()

    private var listener: OnPopupToolbarItemClickedListener? = null
    private var popupWindow: PopupWindow? = null
    private var lastPageIndex = -1
    private var lastX = 0f
    private var lastY = 0f

    fun setOnPopupToolbarItemClickedListener(listener: OnPopupToolbarItemClickedListener?) {
        this.listener = listener
    }

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    /**
     * Shows the toolbar with its top left corner at the point [x], [y] (PDF coordinates) of the page
     * [pageIndex]. Without entries, an attached fragment or the shown page nothing is shown.
     */
    open fun show(@IntRange(from = 0) pageIndex: Int, x: Float, y: Float) {
        dismiss()
        lastPageIndex = pageIndex
        lastX = x
        lastY = y
        val anchor = fragment.view ?: return
        val pageLayout = fragment.internal.viewCoordinator.documentView?.getChildWithPageIndex(pageIndex) ?: return
        if (menuItems.isEmpty()) return
        val context = anchor.context
        val padding = ViewUtils.dpToPx(context, 12)
        val content = LinearLayout(context)
        content.background = GradientDrawable().apply {
            setColor(0xEE303030.toInt())
            cornerRadius = ViewUtils.dpToPx(context, 4).toFloat()
        }
        for (item in menuItems) {
            val button = TextView(context)
            button.text = LocalizationUtils.getString(context, item.title)
            button.setTextColor(0xFFFFFFFF.toInt())
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            button.setPadding(padding, padding, padding, padding)
            button.setOnClickListener { listener?.onItemClicked(item) }
            content.addView(button)
        }
        val point = floatArrayOf(x, y)
        pageLayout.getPdfToViewTransformation(null).mapPoints(point)
        val location = IntArray(2)
        pageLayout.getLocationInWindow(location)
        val window = PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + point[0].toInt(), location[1] + point[1].toInt())
        popupWindow = window
    }

    /** Shows the toolbar again where it was last shown. */
    open fun showAgain() {
        if (lastPageIndex >= 0) show(lastPageIndex, lastX, lastY)
    }

    open fun dismiss() {
        popupWindow?.dismiss()
        popupWindow = null
    }
}
