package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The selected clusters of a text block, from [begin] to [end].
 */
@Serializable
class SelectionInfo(val begin: Int, val end: Int)
