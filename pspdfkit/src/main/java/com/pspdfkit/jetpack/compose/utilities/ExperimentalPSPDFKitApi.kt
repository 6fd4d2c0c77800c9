package com.pspdfkit.jetpack.compose.utilities

/**
 * Marks the Compose API that may still change in a later release. Using it only warns, so callers
 * opt in to silence the warning.
 */
@RequiresOptIn(
    message = "This Compose API is experimental and may change in a later release.",
    level = RequiresOptIn.Level.WARNING
)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalPSPDFKitApi
