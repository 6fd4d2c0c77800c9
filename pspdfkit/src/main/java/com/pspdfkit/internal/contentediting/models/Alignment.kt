package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * Horizontal alignment of the lines of a text block relative to its anchor.
 */
@Serializable
enum class Alignment {
    START,
    CENTER,
    END
}
