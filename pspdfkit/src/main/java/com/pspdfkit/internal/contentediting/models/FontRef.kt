package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * A font by its [family] and its [size] in points; a null value leaves that part unchanged.
 */
@Serializable
class FontRef(val family: String? = null, val size: Float? = null)
