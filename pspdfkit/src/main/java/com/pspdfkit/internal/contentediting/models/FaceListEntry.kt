package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * A font family the native content editor can write text with, and the files of its variants.
 */
@Serializable
class FaceListEntry(val family: String, val variants: List<Variant> = emptyList()) {
    @Serializable
    class Variant(val fontFilePath: String)
}
