package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import java.io.Serializable
import java.util.EnumSet

/**
 * The viewer options the settings dialog edits. [visibleItems] says which rows the dialog shows.
 * A [screenTimeoutMillis] of 0 lets the screen turn off, [Long.MAX_VALUE] keeps it on.
 */
data class SettingsOptions(
    var scrollMode: PageScrollMode,
    var layoutMode: PageLayoutMode,
    var scrollDirection: PageScrollDirection,
    var themeMode: ThemeMode,
    var screenTimeoutMillis: Long,
    val visibleItems: EnumSet<SettingsMenuItemType>
) : Serializable
