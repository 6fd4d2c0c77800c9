package com.pspdfkit.signatures.timestamp

/**
 * A timestamp authority (RFC 3161) to timestamp signatures with, and its credentials if any.
 */
data class TimestampData @JvmOverloads constructor(
    val url: String,
    val username: String = "",
    val password: String = "",
)
