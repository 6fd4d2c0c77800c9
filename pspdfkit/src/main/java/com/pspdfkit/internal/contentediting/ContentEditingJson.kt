/*
 * Holds the shared JSON codec, which skips keys with no matching property instead of failing.
 */
package com.pspdfkit.internal.contentediting

import kotlinx.serialization.json.Json

internal object ContentEditingJson {
    val json = Json { ignoreUnknownKeys = true }
}
