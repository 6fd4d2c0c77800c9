package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * Internal class used to track render options along in bitmap wrapper.
 */
internal class CacheEntry(
    val managedBitmap: ManagedBitmap,
    renderOptions: InternalPageRenderConfig
) {
    /**
     * Every entry holds one reference on the managed bitmap from construction onward, so whoever
     * discards an entry must release that reference.
     */
    init {
        managedBitmap.incrementRefCount()
    }

    val renderOptionsHash = renderOptions.calculateCacheHash()

    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    /**
     * Function how to check if bitmap is still compatible with argument renderOptions
     * @return Return true if bitmap is compatible to current options and can be reused
     */
    fun isCompatible(renderOptions: InternalPageRenderConfig): Boolean {
        // Only the hashes are compared, so two different configs with colliding hashes would be
        // treated as compatible.
        return renderOptions.calculateCacheHash() == renderOptionsHash
    }
}
