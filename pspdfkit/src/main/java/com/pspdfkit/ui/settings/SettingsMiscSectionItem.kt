/*
 * Renders the miscellaneous block of a settings list in Compose: an optional theme-mode selector
 * and an optional keep-screen-on switch, followed by a divider. Current choices are read from
 * settingsState.options. User changes go through ThemeModeClickListener or
 * KeepScreenOnChangeListener, and both are handed updateOptions and settingsState. When the
 * section set is empty, nothing is drawn at all, not even the divider.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.ImageView
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

/**
 * miscSectionSet decides which rows appear. windowPadding is used both as the vertical padding of
 * the whole block and as the horizontal inset of the text. context and density are only used to
 * resolve strings and dimensions.
 */
internal class SettingsMiscSectionItem(
    private val miscSectionSet: Set<SettingsMenuItemType>,
    private val windowPadding: Dp,
    private val theme: SettingsThemeConfiguration,
    private val settingsState: SettingsState,
    private val context: Context,
    private val density: Density,
    private val titleFontFamily: FontFamily,
    private val updateOptions: (options: SettingsOptions) -> Unit
) {

    /**
     * As an operator invoke, an instance can be called like a composable function from inside a
     * lazy list item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        if (miscSectionSet.isNotEmpty()) {
            Column(
                modifier = Modifier.padding(vertical = windowPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // Theme mode selector

                if (miscSectionSet.contains(SettingsMenuItemType.THEME)) {
                    // The text column takes the width left over through its weight, so the theme
                    // buttons stay packed at the end of the row, 8dp from the edge.
                    Row(
                        modifier = Modifier.padding(end = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        Column(
                            modifier = Modifier.weight(1f, fill = true),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The subtitle reads "default" only for ThemeMode.DEFAULT; any other
                            // mode shows the night label.
                            val subText = if (settingsState.options.themeMode == ThemeMode.DEFAULT) {
                                R.string.pspdf__settings_menu_default
                            } else {
                                R.string.pspdf__settings_menu_night
                            }

                            // The dimension resource is in pixels and is converted to dp with the
                            // screen density. For example, 24px at density 3 gives an 8dp gap
                            // under the title.
                            val bottom = pxToDp(
                                context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom),
                                density,
                            )

                            Text(
                                text = LocalizationUtils.getString(context, R.string.pspdf__settings_menu_theme),
                                modifier = Modifier.padding(
                                    start = windowPadding,
                                    end = windowPadding,
                                    bottom = bottom,
                                ),
                                color = Color(theme.titleTextColor),
                                fontSize = 16.sp,
                                fontFamily = titleFontFamily,
                            )

                            Text(
                                text = LocalizationUtils.getString(context, subText),
                                modifier = Modifier.padding(horizontal = windowPadding),
                                color = Color(theme.labelTextColor),
                            )
                        }

                        // One 48dp cell is drawn per ThemeMode entry, in enum order. Every entry
                        // other than DEFAULT gets the night icon, and each cell is followed by an
                        // 8dp spacer.
                        ThemeMode.entries.forEach { themeMode ->

                            val themeIcon = if (ThemeMode.DEFAULT == themeMode) {
                                R.drawable.pspdf__ic_settings_default_theme2
                            } else {
                                R.drawable.pspdf__ic_settings_night_theme2
                            }

                            // The selected and not-selected ring drawables mark which entry
                            // matches the current options.
                            val icon = if (settingsState.options.themeMode == themeMode) {
                                R.drawable.pspdf__ic_settings_selected_circular
                            } else {
                                R.drawable.pspdf__ic_settings_not_selected_circular
                            }

                            // The Box centres the 40dp IconButton and the ring image in the same
                            // 48dp cell. ImageView is drawn after the button, so the ring sits on
                            // top of the theme icon.
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                IconButton(
                                    modifier = Modifier.size(40.dp),
                                    onClick = ThemeModeClickListener(updateOptions, settingsState, themeMode),
                                ) {
                                    ThemeIconContent(themeIcon)
                                }
                                ImageView(icon)
                            }

                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }

                // Extra spacing when both the theme selector and the screen-awake switch are shown
                if (miscSectionSet.size == 2) {
                    Spacer(modifier = Modifier.height(24.dp))
                }

                if (miscSectionSet.contains(SettingsMenuItemType.SCREEN_AWAKE)) {
                    // The switch shows on only when screenTimeoutMillis equals Long.MAX_VALUE; any
                    // finite timeout shows it off. The listener builds the new options from
                    // settingsState and passes them to updateOptions.
                    SettingsFieldWithSwitch(
                        checked = settingsState.options.screenTimeoutMillis == Long.MAX_VALUE,
                        labelRes = R.string.pspdf__settings_menu_keep_screen_on,
                        theme = theme,
                        padding = windowPadding,
                        onCheckedChange = KeepScreenOnChangeListener(updateOptions, settingsState),
                    )
                }
            }
            // The divider sits outside the padded Column, so it spans below the padding and is
            // drawn only when the section has at least one item.
            SettingsDivider(theme)
        }
    }
}
