/*
 * Holds what the settings dialog shows as one immutable value: the current options, whether saving
 * is allowed, and an optional theme, plus the fixed fallback animation addresses that the theme
 * configuration uses.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import java.util.EnumSet

/**
 * With no arguments this gives vertical continuous scrolling, automatic layout, the default theme,
 * a zero timeout, no enabled menu items, reading mode off, saving disabled and no theme.
 */
data class SettingsState(
    val options: SettingsOptions = SettingsOptions(
        pageScrollDirection = PageScrollDirection.VERTICAL,
        pageScrollMode = PageScrollMode.CONTINUOUS,
        pageLayoutMode = PageLayoutMode.AUTO,
        theme = ThemeMode.DEFAULT,
        timeout = 0L,
        enabledList = EnumSet.noneOf(SettingsMenuItemType::class.java),
        readingModeAvailable = false,
        readingModeSelected = false,
        screenAwakeInitial = false
    ),
    val saveEnabled: Boolean = false,
    val theme: SettingsThemeConfiguration? = null
) {

    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode, toString
     * and copy.
     */
    val defaultPageSectionList: Set<SettingsMenuItemType> = setOf(
        SettingsMenuItemType.PAGE_TRANSITION,
        SettingsMenuItemType.PAGE_LAYOUT,
        SettingsMenuItemType.SCROLL_DIRECTION
    )

    /**
     * As with the page list, it is the same fixed set for every instance and is never compared.
     */
    val defaultMiscSectionList: Set<SettingsMenuItemType> = setOf(
        SettingsMenuItemType.THEME,
        SettingsMenuItemType.SCREEN_AWAKE
    )

    companion object {
        // Used by SettingsThemeConfiguration when the theme gives no vertical animation URL.
        const val VERTICAL_ANIMATION_PATH =
            "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
        // Fallback for a missing horizontal animation URL, mirroring the vertical one.
        const val HORIZONTAL_ANIMATION_PATH =
            "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"
    }
}
