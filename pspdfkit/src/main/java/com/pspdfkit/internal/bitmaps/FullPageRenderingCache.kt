package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale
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
        rendererExcludedAnnotationTypes,
        rendererExcludedAnnotations,
        formHighlightColor,
        formItemHighlightColor,
        formRequiredFieldBorderColor,
        signHereOverlayBackgroundColor,
        showSignHereOverlay,
        pdfDrawables,
    )
}

/**
 * Keeps the last full-page renderings, one per document page, to show while a fresh rendering
 * is made. Entries hold a reference on their bitmap that is released when they leave the cache.
 */
internal class FullPageRenderingCache(maxSize: Int = DEFAULT_CACHE_SIZE) {
    private val cache = object : LruCache<String, CacheEntry>(maxSize) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry, newValue: CacheEntry?) {
            if (oldValue !== newValue) oldValue.managedBitmap.recycleIfOwned()
        }
    }

    fun putBitmap(renderOptions: InternalPageRenderConfig, managedBitmap: ManagedBitmap) {
        cache.put(cacheKey(renderOptions.document.uid, renderOptions.pageIndex), CacheEntry(managedBitmap, renderOptions))
    }

    /** The cached rendering of the page, or null when there is none made with compatible options. */
    fun getBitmap(renderOptions: InternalPageRenderConfig): Bitmap? {
        val entry = cache[cacheKey(renderOptions.document.uid, renderOptions.pageIndex)] ?: return null
        return if (entry.isCompatible(renderOptions)) entry.bitmap else null
    }

    fun invalidateForDocument(document: PdfDocument) {
        val prefix = cacheKey((document as InternalPdfDocument).uid, 0).substringBefore("p[")
        cache.snapshot().keys.filter { it.startsWith(prefix) }.forEach { cache.remove(it) }
    }

    fun invalidateForPage(document: PdfDocument, pageIndex: Int) {
        cache.remove(cacheKey((document as InternalPdfDocument).uid, pageIndex))
    }

    fun clear() {
        cache.evictAll()
    }

    private fun cacheKey(documentUid: String, pageIndex: Int) = String.format(Locale.US, CACHE_KEY_PATTERN, documentUid, pageIndex)
}
