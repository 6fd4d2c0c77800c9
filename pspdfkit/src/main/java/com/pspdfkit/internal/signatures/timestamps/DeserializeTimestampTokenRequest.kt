package com.pspdfkit.internal.signatures.timestamps

import kotlinx.serialization.Serializable

/** The authority's reply handed back to the native timestamper, matched to its request by [token]. */
@Serializable
internal data class DeserializeTimestampTokenRequest(
    val token: String,
    val responseCode: Int,
    val timestampToken: String,
)
