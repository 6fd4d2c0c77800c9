package com.pspdfkit.ui.settings

/**
 * Only onSettingsSave must be implemented; onSettingsClose does nothing by default.
 */
interface SettingsDialogListener {
    /**
     * Called with the changed options when the settings are saved.
     *
     * @param changedOptions New values from the settings dialog
     */
    fun onSettingsSave(changedOptions: SettingsOptions)

    /**
     * Called when the settings dialog is closed.
     */
    fun onSettingsClose() {}
}
