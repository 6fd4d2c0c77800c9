/*
 * Renders one block of the settings list. Each menu item type in pageSectionSet gets a row with a
 * localized title and a label above icon buttons, and there is one button per entry of the
 * matching enum. Buttons show their active and enabled state from settingsState.options. A tap
 * does not change that state itself: it passes a copy of the options with one field replaced to
 * updateOptions, and the caller decides what to do with it.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontFamily
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.getTitle

/**
 * Creates the section containing Page Transition, Page Layout and Scroll Direction.
 */
internal class SettingsSectionItem(
    private val pageSectionSet: Set<SettingsMenuItemType>,
    private val windowPadding: Dp,
    private val theme: SettingsThemeConfiguration,
    private val context: Context,
    private val density: Density,
    private val titleFontFamily: FontFamily?,
    private val settingsState: SettingsState,
    private val updateOptions: (SettingsOptions) -> Unit,
) {
    /**
     * Called like a function with the list item scope, so a lazy list can place this whole block
     * as a single item.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            // An empty set draws nothing at all, not even the divider at the end.
            if (pageSectionSet.isNotEmpty()) {
                Column(Modifier.padding(vertical = windowPadding)) {
                    // Rows follow the set's iteration order, and the index is used only to find
                    // the last row.
                    pageSectionSet.forEachIndexed { index, settingsMenuItemType ->
                        Row(
                            Modifier
                                .run {
                                    // Every row except the last gets 24dp of space below it. With
                                    // three types, indices 0 and 1 are padded and index 2 is not,
                                    // so the column's vertical windowPadding alone closes the
                                    // block.
                                    if (index != pageSectionSet.size - 1) padding(bottom = 24.dp)
                                    else this
                                }
                                .padding(end = 8.dp),
                        ) {
                            // Weight 1 gives the text column all width the buttons leave free,
                            // which pushes the buttons to the row's end.
                            Column(Modifier.weight(1f)) {
                                // getDimension returns pixels, so the value is converted with the
                                // screen density before it is used as a Dp padding.
                                val bottomPadding = pxToDp(
                                    context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom),
                                    density,
                                )
                                Text(
                                    text = LocalizationUtils.getString(context, settingsMenuItemType.getTitle()),
                                    modifier = Modifier.padding(start = windowPadding, end = windowPadding, bottom = bottomPadding),
                                    color = Color(theme.titleTextColor),
                                    fontSize = 16.sp,
                                    fontFamily = titleFontFamily,
                                )
                                // The second line shows the text that settingsState resolves for
                                // this menu type, padded to line up with the title.
                                Text(
                                    text = LocalizationUtils.getString(context, settingsState.getLabel(settingsMenuItemType)),
                                    modifier = Modifier.padding(horizontal = windowPadding),
                                    color = Color(theme.labelTextColor),
                                )
                            }
                            // Any other menu type in the set still gets its title and label but no
                            // buttons.
                            when (settingsMenuItemType) {
                                SettingsMenuItemType.PAGE_TRANSITION -> {
                                    PageScrollMode.entries.forEach {
                                        // The tap lambda reads settingsState.options at tap time,
                                        // so the copy starts from whatever options are current
                                        // then.
                                        SettingsIconButton(
                                            icon = settingsState.getDirectionIcon(it),
                                            isActive = settingsState.options.scrollMode == it,
                                            theme = theme,
                                            tapListener = { updateOptions(settingsState.options.copy(scrollMode = it)) },
                                        )
                                    }
                                }

                                SettingsMenuItemType.PAGE_LAYOUT -> {
                                    // Inside this block, scrollMode and layoutMode refer to the
                                    // options read during composition.
                                    with(settingsState.options) {
                                        PageLayoutMode.entries.forEach {
                                            // Every layout button is enabled under
                                            // PageScrollMode.PER_PAGE. Under any other scroll mode
                                            // only PageLayoutMode.AUTO stays enabled and the other
                                            // layouts are greyed out.
                                            val enabled = scrollMode == PageScrollMode.PER_PAGE || (it == PageLayoutMode.AUTO)
                                            SettingsIconButton(
                                                icon = getIcon(it),
                                                theme = theme,
                                                isActive = layoutMode == it,
                                                enabled = enabled,
                                                tapListener = { updateOptions(settingsState.options.copy(layoutMode = it)) },
                                            )
                                        }
                                    }
                                }

                                SettingsMenuItemType.SCROLL_DIRECTION -> {
                                    PageScrollDirection.entries.forEach {
                                        // Here only scrollDirection is replaced in the copied
                                        // options, and scroll and layout modes keep their current
                                        // values.
                                        SettingsIconButton(
                                            icon = getIcon(it),
                                            isActive = settingsState.options.scrollDirection == it,
                                            theme = theme,
                                            tapListener = { updateOptions(settingsState.options.copy(scrollDirection = it)) },
                                        )
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }
                // The divider comes after the padded column and is drawn only when the set has
                // entries.
                SettingsDivider(theme = theme)
            }
        }
    }
}
