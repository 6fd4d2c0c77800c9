package com.pspdfkit.internal

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** The viewer's main toolbar: its items come from a [MenuItemProvider]. */
interface MainToolbarController {
    /** Says which items the main toolbar shows and how each one looks and behaves. */
    interface MenuItemProvider {
        /** The ids of the items to show, in order. */
        fun getMenuOptions(): List<Int>

        /** One of the `MenuItem.SHOW_AS_ACTION_*` values for the item. */
        fun getMenuItemShowAsAction(id: Int): Int

        fun getMenuItemTitle(id: Int): String?

        fun getMenuItemIcon(id: Int): Drawable?

        @ColorInt
        fun getTintColor(): Int

        fun isMenuOptionEnabled(id: Int): Boolean
    }
}
