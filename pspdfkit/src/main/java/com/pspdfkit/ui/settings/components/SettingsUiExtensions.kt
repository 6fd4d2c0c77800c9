package com.pspdfkit.ui.settings.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.settings.SettingsState

/**
 * Get the label for the settings menu item type, based on the current options.
 */
@StringRes
internal fun SettingsState.getLabel(type: SettingsMenuItemType): Int {
    // Types without a label here return 0, which is not a valid string resource, so callers must
    // not resolve it for other item types.
    return when (type) {
        SettingsMenuItemType.PAGE_TRANSITION -> if (options.scrollMode == PageScrollMode.PER_PAGE) {
            R.string.pspdf__settings_menu_jump
        } else {
            R.string.pspdf__settings_menu_continuous
        }

        // Any layout mode other than SINGLE or DOUBLE is labelled as automatic.
        SettingsMenuItemType.PAGE_LAYOUT -> when (options.layoutMode) {
            PageLayoutMode.SINGLE -> R.string.pspdf__settings_menu_single
            PageLayoutMode.DOUBLE -> R.string.pspdf__settings_menu_double
            else -> R.string.pspdf__settings_menu_auto
        }

        // Every direction other than HORIZONTAL is labelled vertical.
        SettingsMenuItemType.SCROLL_DIRECTION -> if (options.scrollDirection == PageScrollDirection.HORIZONTAL) {
            R.string.pspdf__settings_menu_horizontal
        } else {
            R.string.pspdf__settings_menu_vertical
        }

        else -> 0
    }
}

/**
 *  Get the title for the settings menu item type.
 */
@StringRes
internal fun SettingsMenuItemType.getTitle(): Int {
    // Returns 0 for item types without a title, such as SCREEN_AWAKE.
    return when (this) {
        SettingsMenuItemType.PAGE_TRANSITION -> R.string.pspdf__settings_menu_page_transition
        SettingsMenuItemType.PAGE_LAYOUT -> R.string.pspdf__settings_menu_page_layout
        SettingsMenuItemType.SCROLL_DIRECTION -> R.string.pspdf__settings_menu_scroll_direction
        else -> 0
    }
}

/**
 *  Icons for the settings menu item types, taking into account the scroll mode and direction affecting what icon to show.
 */
@DrawableRes
internal fun SettingsState.getDirectionIcon(it: PageScrollMode): Int {
    // The icon depends on the passed mode, not options.scrollMode; in continuous mode the stored
    // direction picks the horizontal or vertical icon.
    return if (it == PageScrollMode.PER_PAGE) {
        R.drawable.pspdf__ic_settings_jump
    } else if (options.scrollDirection == PageScrollDirection.HORIZONTAL) {
        R.drawable.pspdf__ic_settings_continuous_horizontal
    } else {
        R.drawable.pspdf__ic_settings_continuous_vertical
    }
}

/**
 * Get any [PageLayoutMode] to the corresponding icon resource.
 */
@DrawableRes
internal fun PageLayoutMode.getIcon(): Int {
    return when (this) {
        PageLayoutMode.SINGLE -> R.drawable.pspdf__ic_settings_single_layout
        PageLayoutMode.DOUBLE -> R.drawable.pspdf__ic_settings_double_layout
        else -> R.drawable.pspdf__ic_settings_automatic_layout // if we add more layout modes, this is a default/fallback
    }
}

/**
 * Get any [PageScrollDirection] to the corresponding icon resource.
 */
@DrawableRes
internal fun PageScrollDirection.getIcon(): Int {
    // Anything that is not HORIZONTAL gets the vertical icon.
    return if (this == PageScrollDirection.HORIZONTAL) {
        R.drawable.pspdf__ic_settings_horizontal
    } else {
        R.drawable.pspdf__ic_settings_vertical
    }
}
