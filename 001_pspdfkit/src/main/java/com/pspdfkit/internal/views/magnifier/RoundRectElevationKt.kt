@file:JvmName("RoundRectElevationKt")

package com.pspdfkit.internal.views.magnifier

// In dp
internal const val MAX_ELEVATION_DP = 24f
/**
 * The upper bound for the blur radius in pixels.
 */
internal const val MAX_BLUR_RADIUS_PX = 25f
/**
 * About 40% opacity, on a scale where 255 is fully opaque.
 */
internal const val SHADOW_ALPHA_VALUE = 102
