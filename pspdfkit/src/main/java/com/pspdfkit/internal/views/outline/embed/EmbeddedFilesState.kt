/*
 * Holds the snapshot the list draws from: the files, which are null when no provider was given,
 * and the theme.
 */
package com.pspdfkit.internal.views.outline.embed

import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

internal data class EmbeddedFilesState(
    val embeddedFiles: List<EmbeddedFile>? = emptyList(),
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
)
