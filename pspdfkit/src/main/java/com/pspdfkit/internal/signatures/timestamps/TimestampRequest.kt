package com.pspdfkit.internal.signatures.timestamps

import kotlinx.serialization.Serializable

/**
 * A time-stamp request as the native timestamper describes it: the Base64 request body, where and
 * how to post it, and the token that names the request.
 */
@Serializable
internal data class TimestampRequest(
    val requestData: String,
    val url: String,
    val contentType: String,
    val token: String,
)
