/*
 * Produces a new random UUID string on each call through the UuidGenerator interface.
 */
package com.pspdfkit.internal.utilities

import java.util.UUID

internal class RandomUuidGenerator : UuidGenerator {
    override fun generateUuid() = UUID.randomUUID().toString()
}
