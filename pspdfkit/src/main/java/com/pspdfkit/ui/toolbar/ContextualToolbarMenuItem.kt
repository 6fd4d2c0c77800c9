package com.pspdfkit.ui.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.drawable.DrawableCompat

/**
 * An item of a [ContextualToolbar]: a single button, or a group of items shown through the icon
 * of its selected item and opened as a submenu.
 */
@SuppressLint("ViewConstructor")
class ContextualToolbarMenuItem private constructor(
    context: Context,
    @IdRes id: Int,
    /** Whether the item sits at the start or at the end of the toolbar. */
    val position: Position,
    /** Whether the item stays selected (activated) once clicked, like a tool. */
    val isSelectable: Boolean
) : AppCompatImageButton(context) {

    enum class Position { START, END }

    var title: String? = null
        private set

    @ColorInt
    var iconColor: Int = 0
        set(value) {
            field = value
            applyTint()
        }

    @ColorInt
    var iconColorActivated: Int = 0
        set(value) {
            field = value
            applyTint()
        }

    private var icon: Drawable? = null
    private var tinted = true
    private var preferOutsideOfSubmenu = false

    /** The items of a group; null for a single item. */
    var subMenuItems: MutableList<ContextualToolbarMenuItem>? = null
        private set

    /** For a group: the item whose icon the group shows and which a click on the group uses. */
    var defaultSelectedMenuItem: ContextualToolbarMenuItem? = null
        set(value) {
            field = value
            value?.icon?.let { setIcon(it.constantState?.newDrawable()?.mutate() ?: it) }
            contentDescription = value?.title
        }

    /** For a group: whether a click opens the submenu (otherwise it clicks the selected item). */
    var openSubmenuOnClick = true

    /** For a group: whether the submenu closes after one of its items is clicked. */
    var closeSubmenuOnItemClick = true

    init {
        this.id = id
        background = null
    }

    fun setIcon(icon: Drawable) {
        this.icon = icon
        setImageDrawable(icon)
        applyTint()
    }

    fun setTintingEnabled(enabled: Boolean) {
        tinted = enabled
        applyTint()
    }

    fun setDisplayOutsideOfSubmenuIfPossible(displayOutside: Boolean) {
        preferOutsideOfSubmenu = displayOutside
    }

    fun getDisplayOutsideOfSubmenuIfPossible(): Boolean = preferOutsideOfSubmenu

    fun setVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    fun removeSubMenuItem(item: ContextualToolbarMenuItem) {
        val items = subMenuItems ?: return
        items.remove(item)
        if (defaultSelectedMenuItem == item) defaultSelectedMenuItem = items.firstOrNull()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyTint()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.5f
    }

    private fun applyTint() {
        val drawable = drawable ?: return
        if (!tinted) {
            DrawableCompat.setTintList(drawable, null)
            return
        }
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), if (isSelected) iconColorActivated else iconColor)
    }

    companion object {
        @JvmStatic
        fun createSingleItem(
            context: Context,
            @IdRes id: Int,
            icon: Drawable,
            title: String,
            @ColorInt iconColor: Int,
            @ColorInt iconColorActivated: Int,
            position: Position,
            isSelectable: Boolean
        ): ContextualToolbarMenuItem = ContextualToolbarMenuItem(context, id, position, isSelectable).also {
            it.title = title
            it.contentDescription = title
            it.iconColor = iconColor
            it.iconColorActivated = iconColorActivated
            it.setIcon(icon)
        }

        /** A group of [subMenuItems], showing [defaultSelectedMenuItem]. */
        @JvmStatic
        fun createGroupItem(
            @IdRes id: Int,
            position: Position,
            isSelectable: Boolean,
            subMenuItems: List<ContextualToolbarMenuItem>,
            defaultSelectedMenuItem: ContextualToolbarMenuItem
        ): ContextualToolbarMenuItem = ContextualToolbarMenuItem(defaultSelectedMenuItem.context, id, position, isSelectable).also {
            it.subMenuItems = subMenuItems.toMutableList()
            it.iconColor = defaultSelectedMenuItem.iconColor
            it.iconColorActivated = defaultSelectedMenuItem.iconColorActivated
            it.tinted = defaultSelectedMenuItem.tinted
            it.defaultSelectedMenuItem = defaultSelectedMenuItem
        }
    }
}
