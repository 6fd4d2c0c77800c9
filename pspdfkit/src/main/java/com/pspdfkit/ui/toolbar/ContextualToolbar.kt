package com.pspdfkit.ui.toolbar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.ContextualToolbarStyle
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule

/**
 * A toolbar bound to a special mode controller of type [T]. It shows its [menuItems] (start items,
 * then end items, then the close button), grouped by [menuItemGroupingRule] when they don't fit.
 * Clicks on items go to [handleMenuItemClick]; a group opens its items as a submenu.
 */
abstract class ContextualToolbar<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val style = ContextualToolbarStyle(context)

    /** Icon colours of the theme's contextual toolbar style. */
    @ColorInt
    protected val defaultIconsColor: Int = style.iconsColor

    @ColorInt
    protected val defaultIconsColorActivated: Int = style.iconsColorActivated

    /** The item that ends the mode of the toolbar. */
    val closeButton: ContextualToolbarMenuItem = ContextualToolbarMenuItem.createSingleItem(
        context,
        View.generateViewId(),
        AppCompatResources.getDrawable(context, R.drawable.pspdf__ic_close)!!,
        "",
        defaultIconsColor,
        defaultIconsColorActivated,
        ContextualToolbarMenuItem.Position.END,
        false
    )

    /** Colour of the handle used to drag the toolbar to another side of the screen. */
    @ColorInt
    var dragButtonColor: Int = 0

    /** Groups the items when there are more than fit; null shows them all. */
    var menuItemGroupingRule: PresetMenuItemGroupingRule? = null

    /** The items of the toolbar; call [notifyToolbarChanged] after changing them. */
    var menuItems: MutableList<ContextualToolbarMenuItem> = ArrayList()

    private var shownItems: List<ContextualToolbarMenuItem> = emptyList()
    private var submenu: PopupWindow? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(style.backgroundColor)
    }

    abstract fun bindController(controller: T)

    abstract fun unbindController()

    abstract fun isControllerBound(): Boolean

    /** Called when an item (or the close button) is clicked. */
    protected open fun handleMenuItemClick(item: ContextualToolbarMenuItem) {}

    /** Lays the items out again after [menuItems] changed. */
    fun notifyToolbarChanged() {
        submenu?.dismiss()
        removeAllViews()
        val itemSize = ViewUtils.dpToPx(context, 48)
        val capacity = if (width > 0) maxOf(4, width / itemSize - 1) else Int.MAX_VALUE
        shownItems = menuItemGroupingRule?.groupMenuItems(menuItems, capacity) ?: menuItems
        val ordered = shownItems.filter { it.position == ContextualToolbarMenuItem.Position.START } +
            listOf(View(context)) +
            shownItems.filter { it.position == ContextualToolbarMenuItem.Position.END } +
            closeButton
        for (view in ordered) {
            (view.parent as? LinearLayout)?.removeView(view)
            if (view is ContextualToolbarMenuItem) {
                view.setOnClickListener { onItemClicked(view) }
                addView(view, LayoutParams(itemSize, itemSize))
            } else {
                addView(view, LayoutParams(0, 0, 1f))
            }
        }
    }

    private fun onItemClicked(item: ContextualToolbarMenuItem) {
        val subItems = item.subMenuItems
        if (subItems != null && item.openSubmenuOnClick) {
            showSubmenu(item, subItems)
            return
        }
        if (item.isSelectable) item.isSelected = !item.isSelected
        handleMenuItemClick(item)
    }

    private fun showSubmenu(group: ContextualToolbarMenuItem, subItems: List<ContextualToolbarMenuItem>) {
        submenu?.dismiss()
        val itemSize = ViewUtils.dpToPx(context, 48)
        val content = LinearLayout(context)
        content.orientation = VERTICAL
        content.background = ColorDrawable(style.submenuBackgroundColor)
        val popup = PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true)
        for (child in subItems) {
            (child.parent as? LinearLayout)?.removeView(child)
            child.setOnClickListener {
                if (group.isSelectable) group.defaultSelectedMenuItem = child
                if (child.isSelectable) child.isSelected = !child.isSelected
                handleMenuItemClick(child)
                if (group.closeSubmenuOnItemClick) popup.dismiss()
            }
            content.addView(child, LayoutParams(itemSize, itemSize))
        }
        popup.setOnDismissListener { content.removeAllViews() }
        submenu = popup
        popup.showAsDropDown(group)
    }

    /** Enables or disables the item with [id], also inside groups. */
    fun setMenuItemEnabled(@IdRes id: Int, enabled: Boolean) {
        findItemById(id)?.isEnabled = enabled
    }

    /** @return the item with [id] among the items and the items of groups, or null. */
    fun findItemById(@IdRes id: Int): ContextualToolbarMenuItem? {
        for (item in menuItems + shownItems) {
            if (item.id == id) return item
            item.subMenuItems?.firstOrNull { it.id == id }?.let { return it }
        }
        return null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) post { notifyToolbarChanged() }
    }
}
