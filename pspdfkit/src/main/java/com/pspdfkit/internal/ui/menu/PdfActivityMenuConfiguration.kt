package com.pspdfkit.internal.ui.menu

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.MainToolbarMenu

/**
 * The main toolbar's menu items of a viewer configuration: which are shown, with what title and
 * icon, and whether they can be used for the current document.
 */
class PdfActivityMenuConfiguration(context: Context, configuration: PdfActivityConfiguration) : PdfActivityMenu.Configuration {
    private val toolbarMenu = MainToolbarMenu(context, configuration)

    var document: PdfDocument? = null
        set(value) {
            field = value
            toolbarMenu.setDocument(value)
        }

    @get:ColorInt
    val menuItemIconTint: Int
        get() = toolbarMenu.getTintColor()

    override fun getDefaultMenuItemIds(): List<Int> = toolbarMenu.getMenuOptions()

    override fun getMenuItemTitle(menuItemId: Int): String? = toolbarMenu.getMenuItemTitle(menuItemId)

    override fun getMenuItemIcon(menuItemId: Int): Drawable? = toolbarMenu.getMenuItemIcon(menuItemId)

    override fun isMenuItemEnabled(menuItemId: Int): Boolean = toolbarMenu.isMenuOptionEnabled(menuItemId)

    override fun getShowAsAction(menuItemId: Int): Int = toolbarMenu.getMenuItemShowAsAction(menuItemId)
}
