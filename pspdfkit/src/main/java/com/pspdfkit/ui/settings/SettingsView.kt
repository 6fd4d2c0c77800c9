/*
 * Builds the settings screen as a top bar above a scrolling list of preset, page, miscellaneous
 * and action sections, all drawn on the theme's background colour. The screen keeps no options of
 * its own: it reads everything from settingsState and reports each change as a whole new
 * SettingsOptions through updateOptions. The page and misc sections receive only those visible
 * items that also belong to their default lists.
 */
package com.pspdfkit.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.SettingsTopbar

import androidx.annotation.Keep

/**
 * Hosts may replace settingsState, for example from updateOptions, so that changes show up on the
 * next recomposition.
 */
@Keep
@Composable
fun SettingsView(
    settingsState: SettingsState,
    dialogStyle: ModalDialogStyle,
    onSettingsClose: () -> Unit,
    onSettingsSaved: (SettingsOptions) -> Unit,
    updateOptions: (SettingsOptions) -> Unit
) {
    val context = LocalContext.current
    val state = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    // The padding resource is read in pixels and converted to dp with the current density, so
    // every section gets the same inset.
    val windowPadding =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding), density)
    // Kotlin's intersect keeps the order of visibleItems and drops duplicates, so visible items
    // [A, B, A] with a default list [B, A] give {A, B}. The result is an empty set when nothing
    // overlaps.
    val filteredPageSection =
        settingsState.options.visibleItems intersect settingsState.defaultPageSectionList
    val filteredMiscSection =
        settingsState.options.visibleItems intersect settingsState.defaultMiscSectionList
    // One label font is built here and shared by the page and misc section titles.
    val labelFont = FontFamily(Font(DeviceFontFamilyName("sans-serif-medium"), FontWeight.Medium))
    // When the state has no theme, a default theme is built from the context on each
    // recomposition.
    val settingsTheme = settingsState.theme ?: SettingsThemeConfiguration(context)

    Column(modifier = Modifier.background(color = Color(settingsTheme.background))) {
        SettingsTopbar(
            dialogStyle = dialogStyle,
            onClose = {
                // Closing saves the options when saving is enabled.
                if (settingsState.saveEnabled) {
                    // With saving enabled, closing hands the current options to onSettingsSaved,
                    // and onSettingsClose is not called.
                    onSettingsSaved(settingsState.options)
                } else {
                    onSettingsClose()
                }
            }
        )
        // Weight 1 with fill gives the list all the height left below the top bar, so only the
        // list scrolls.
        LazyColumn(
            state = state,
            modifier = Modifier
                .weight(1f, true)
                .background(color = Color(settingsTheme.background))
        ) {
            item {
                // When PRESETS is not visible, this item still exists but draws nothing, not even
                // the divider.
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    SettingsPresetSection(settingsState = settingsState) {
                        updateOptions(
                            settingsState.options.copy().apply {
                                scrollMode = it.scrollMode
                                layoutMode = it.layoutMode
                                scrollDirection = it.scrollDirection
                            }
                        )
                    }
                    SettingsDivider(theme = settingsTheme)
                }
            }

            item {
                PageSection(
                    filteredSection = filteredPageSection,
                    windowPadding = windowPadding,
                    settingsTheme = settingsTheme,
                    context = context,
                    density = density,
                    titleFontFamily = labelFont,
                    settingsState = settingsState,
                    updateOptions = updateOptions
                )
            }
            item {
                MiscSection(
                    filteredSection = filteredMiscSection,
                    windowPadding = windowPadding,
                    theme = settingsTheme,
                    settingsState = settingsState,
                    context = context,
                    density = density,
                    titleFontFamily = labelFont,
                    updateOptions = updateOptions
                )
            }
            // The action section gets the same scope and list state that this list uses.
            item {
                ActionSection(
                    windowPadding = windowPadding,
                    settingsState = settingsState,
                    theme = settingsTheme,
                    updateOptions = updateOptions,
                    coroutineScope = coroutineScope,
                    listState = state
                )
            }
        }
    }
}
