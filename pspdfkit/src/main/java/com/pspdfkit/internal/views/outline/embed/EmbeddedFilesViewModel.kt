/*
 * Keeps the embedded-files list state in one StateFlow that the Compose view collects. Loading
 * files and applying a theme each replace only their own field through copy, so neither update
 * erases the other.
 */
package com.pspdfkit.internal.views.outline.embed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EmbeddedFilesViewModel : ViewModel() {

    private val _state = MutableStateFlow(EmbeddedFilesState())

    val state = _state.asStateFlow()

    fun getEmbeddedFiles(provider: EmbeddedFilesProvider?, includeFileAnnotation: Boolean) {
        // Loading runs in viewModelScope, so it is cancelled once the view model is cleared and
        // cannot write to a dead state.
        viewModelScope.launch {
            val embeddedFiles = provider?.getEmbeddedFiles(includeFileAnnotation)
            // update applies the copy to the current value, so a theme set while files were
            // loading is kept.
            _state.update {
                it.copy(
                    embeddedFiles = embeddedFiles,
                )
            }
        }
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration?) {
        _state.update { it.copy(themeConfiguration = themeConfiguration) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The factory ignores modelClass and extras and always builds a fresh
                // EmbeddedFilesViewModel.
                return EmbeddedFilesViewModel() as T
            }
        }
    }
}
