package com.pspdfkit.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel for the settings UI. Maintains the state of the settings UI, and provides methods for updating the state.
 */
internal class SettingsViewModel : ViewModel() {

    /**
     * Mutable state backing the settings UI.
     */
    private val mutableState: MutableStateFlow<SettingsState> = MutableStateFlow(SettingsState())

    /**
     * The current state of the settings UI.
     */
    val state: StateFlow<SettingsState> = mutableState.asStateFlow()

    /**
     * Holds the original settings options to compare with the current state in order to determine [SettingsState.optionsChanged].
     */
    private var originalSettingsOptions: SettingsOptions = state.value.options

    /**
     * Initializes the ViewModel with the given settings options and context fetching theme attributes from it for coloring the UI.
     */
    fun init(settingsOptions: SettingsOptions, currentOptions: SettingsOptions?, context: Context) {

        // If the screen timeout isn't set to 0 or Long.MAX_VALUE, then we remove the option from the visible menu items.
        if (!shouldShowScreenTimeoutSwitch(settingsOptions.screenTimeoutMillis)) {
            // The caller's visibleItems collection is mutated in place, so the removal is visible
            // to whoever else holds these options.
            settingsOptions.visibleItems.remove(SettingsMenuItemType.SCREEN_AWAKE)
        }

        // Handle incompatible combinations with continuous scrolling.
        preventUiReflectingIncompatibleModes(settingsOptions)

        val originalOptions = settingsOptions
        // A non-null currentOptions restores edits made earlier, while the comparison below still
        // runs against settingsOptions, so optionsChanged stays true for those edits.
        val options = currentOptions ?: originalOptions

        // Save the original settings options to compare with the current state.
        originalSettingsOptions = originalOptions

        // The lambda ignores its argument and copies state.value, so two concurrent updates can
        // overwrite each other instead of being retried on the latest value.
        mutableState.update {
            state.value.copy(
                options = options,
                optionsChanged = !originalSettingsOptions.compare(options),
                dataProvider = SettingsThemeConfiguration(context),
            )
        }
    }

    /**
     * Changes the option.
     */
    fun updateOptions(settingsOptions: SettingsOptions) {
        // Only options and optionsChanged are replaced; dataProvider set in init is kept, so init
        // must run before the UI reads theme data.
        mutableState.update {
            state.value.copy(
                options = settingsOptions,
                optionsChanged = !originalSettingsOptions.compare(settingsOptions),
            )
        }
    }

    /**
     * Checks whether the screen timeout switch should be shown for the given timeout.
     */
    private fun shouldShowScreenTimeoutSwitch(screenTimeoutMillis: Long): Boolean {
        // Only these two values mean "off" or "always awake"; any other timeout, such as 30000,
        // hides the switch.
        return screenTimeoutMillis == 0L || screenTimeoutMillis == Long.MAX_VALUE
    }

    /**
     * Handles incompatible combinations of scroll modes and layouts, ensuring that they are not applied in the UI.
     */
    private fun preventUiReflectingIncompatibleModes(settings: SettingsOptions) {
        // If the scroll mode is continuous, then we set the layout mode to automatic.
        if (settings.scrollMode == PageScrollMode.CONTINUOUS) {
            // This mutates the passed-in options, so originalSettingsOptions already carries AUTO
            // and a continuous preset is never reported as changed just for its layout.
            settings.layoutMode = PageLayoutMode.AUTO
        }
    }

    /**
     * Factory for creating [SettingsViewModel] instances.
     */
    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The requested class is not checked, so using this factory for another ViewModel
                // type fails with a ClassCastException where the result is used.
                return SettingsViewModel() as T
            }
        }
    }
}
