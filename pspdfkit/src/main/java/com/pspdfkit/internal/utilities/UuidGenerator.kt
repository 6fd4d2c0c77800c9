package com.pspdfkit.internal.utilities

/**
 * This is an interface for generating of UUIDs.
 */
internal interface UuidGenerator {
    /**
     * Generate a properly formatted UUID string.
     *
     * @return Properly formatted UUID string.
     */
    fun generateUuid(): String
}
