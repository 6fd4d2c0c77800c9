package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

/**
 * Represents the state of the document info.
 *
 * @property isReadOnly Indicates if the document is in read-only mode.
 * @property list A list of document info groups.
 * @property isInEditingMode Indicates if the document is in editing mode.
 * @property themeConfiguration The theme configuration for the document info view.
 * @property saveFailed Indicates if saving the document info failed.
 */
internal data class DocumentInfoState(
    val isReadOnly: Boolean = true,
    val list: List<DocumentInfoGroup> = emptyList(),
    val isInEditingMode: Boolean = false,
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val saveFailed : Boolean = false,
)
