package com.pspdfkit.internal.utilities

import androidx.compose.runtime.internal.StabilityInferred

import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

@StabilityInferred(parameters = 0)
internal object LocalizationListenerProvider {

    private var localizationListener: LocalizationListener? = null

    @Synchronized
    fun setLocalizationListener(localizationListener: LocalizationListener) {
        LocalizationListenerProvider.localizationListener = localizationListener
    }

    /**
     * Retrieves the [LocalizationListener] that will be used to localize PSPDFKit.
     */
    @Synchronized
    fun getLocalizationListener(): LocalizationListener {
        // Synchronized so concurrent first calls create only one default listener; the setter is
        // synchronized too.
        if (localizationListener == null) {
            localizationListener = DefaultLocalizationListener()
        }
        return localizationListener!!
    }
}
