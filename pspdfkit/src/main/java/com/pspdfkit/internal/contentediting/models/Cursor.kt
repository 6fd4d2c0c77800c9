package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The insertion point of a text block, before the cluster at [cluster].
 */
@Serializable
class Cursor(val cluster: Int)
