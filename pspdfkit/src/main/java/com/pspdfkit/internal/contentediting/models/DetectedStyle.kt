package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The styles found at the selection of a text block: [modificationsCharacterStyle] is the style
 * typed text gets, [selectionStyleInfo] the style of the selected text. A face that could not be
 * matched is named in [modificationsCharacterStyleFaceMismatch].
 */
@Serializable
class DetectedStyle(
    val modificationsCharacterStyle: StyleInfo? = null,
    val modificationsCharacterStyleFaceMismatch: String? = null,
    val selectionStyleInfo: StyleInfo? = null
)
