/*
 * Always returns the shared SettingsViewModel.Factory, whatever the caller.
 */
package com.pspdfkit.ui.settings

import androidx.lifecycle.ViewModelProvider

internal object SettingsViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return SettingsViewModel.Factory
    }
}
