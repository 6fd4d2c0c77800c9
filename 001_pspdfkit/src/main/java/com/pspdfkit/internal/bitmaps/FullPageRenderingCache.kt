package com.pspdfkit.internal.bitmaps

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import java.util.Objects

private const val CACHE_KEY_PATTERN = "d[%s]p[%d]"

private const val DEFAULT_CACHE_SIZE = 10

internal fun InternalPageRenderConfig.calculateCacheHash(): Int {
    // Only the fields listed here decide cache reuse, so a render option left out will not
    // invalidate a cached bitmap when it changes.
    return Objects.hash(
        drawRedactAsRedacted,
        invertColors,
        toGrayscale,
        excludedAnnotationTypes,
        excludedAnnotations,
        formHighlightColor,
        formItemHighlightColor,
        formRequiredFieldBorderColor,
        signHereOverlayBackgroundColor,
        showSignHereOverlay,
        pdfDrawables,
    )
}
