package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Content of the text block [textBlockId] as it was at [version]; a null [range] means all of it.
 */
@Serializable
class ContentRef(
    @Serializable(UUIDSerializer::class)
    val textBlockId: UUID,
    val version: Int,
    val range: ClusterRange? = null
)
