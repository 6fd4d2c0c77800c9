/*
 * Supplies a view model factory for the settings dialog, preferring the one given by a lazily
 * resolved store owner and otherwise using the fragment's own default factory.
 */
package com.pspdfkit.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/**
 * Provides the owner's default view model provider factory, falling back to the fragment's own.
 */
class SettingsDialogViewModelFactoryProvider(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading the lazy value resolves the owner on the first call. Owners that do not
        // implement HasDefaultViewModelProviderFactory fall into the null branch, so the elvis
        // picks the fragment's factory.
        return when (val owner = ownerDelegate.value) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelProviderFactory
            else -> null
        } ?: thisViewModels.defaultViewModelProviderFactory
    }
}
