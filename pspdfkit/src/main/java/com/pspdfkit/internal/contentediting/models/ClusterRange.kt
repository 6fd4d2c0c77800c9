package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * A range of clusters (the units the native layout places as one) from [begin] to [end], exclusive.
 */
@Serializable
class ClusterRange(val begin: Int, val end: Int)
