/*
 * Converts between Compose dp, pixel and sp units using a given Density.
 */
package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal fun Dp.dpToPx(density: Density) = with(density) { toPx() }

internal fun Float.pxToDp(density: Density) = with(density) { toDp() }

internal fun Int.pxToDp(density: Density) = with(density) { toDp() }

/**
 * The sp result also depends on the density's font scale.
 */
internal fun Float.pxToSp(density: Density) = with(density) { toSp() }
