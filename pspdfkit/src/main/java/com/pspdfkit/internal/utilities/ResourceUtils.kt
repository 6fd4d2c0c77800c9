/*
 * Turns resource ids into a bracketed, comma-separated list of their entry names, for readable
 * text.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

internal fun formatResources(resources: List<Int>, context: Context): String {
    return resources.map { context.resources.getResourceEntryName(it) }.toString()
}
