package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A text block detected on a page, known by its id only; its content is fetched separately.
 */
@Serializable
class TextBlockEssentials(
    @Serializable(UUIDSerializer::class)
    val id: UUID
)
