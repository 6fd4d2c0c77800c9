/*
 * Implements the native annotation cache with an androidx LruCache keyed by each holder's
 * nativeAnnotationIdentifier. Putting an annotation creates a holder that refers back to this
 * cache and its manager. Get and remove accept only holders of that implementation and otherwise
 * throw IllegalStateException.
 */
package com.pspdfkit.internal.annotations

import androidx.collection.LruCache

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

internal class NativeAnnotationCacheImpl(cacheSize: Int) : NativeAnnotationCache {
    /**
     * With the default sizeOf, cacheSize caps the entry count, and the least recently used entry
     * is evicted beyond it.
     */
    private val lru = LruCache<Long, NativeAnnotation>(cacheSize)

    override val size: Int
        get() = lru.size()

    override fun putNativeAnnotation(nativeAnnotation: NativeAnnotation, nativeAnnotationManager: NativeAnnotationManager): NativeAnnotationHolder {
        val holder = NativeAnnotationHolderImpl(this, nativeAnnotationManager, nativeAnnotation)
        // A put with an existing identifier replaces the earlier entry.
        lru.put(holder.nativeAnnotationIdentifier, nativeAnnotation)
        return holder
    }

    override fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation? {
        if (nativeAnnotationHolder !is NativeAnnotationHolderImpl) {
            error("Unsupported implementation for NativeAnnotationHolder.")
        }

        // Returns null once the entry has been evicted, removed or cleared.
        return lru[getCacheIdentifier(nativeAnnotationHolder)]
    }

    override fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder) {
        lru.remove(getCacheIdentifier(nativeAnnotationHolder))
    }

    override fun clear() {
        lru.evictAll()
    }

    private fun getCacheIdentifier(nativeAnnotationHolder: NativeAnnotationHolder): Long {
        if (nativeAnnotationHolder !is NativeAnnotationHolderImpl) {
            error("Unsupported implementation for NativeAnnotationHolder.")
        }
        return nativeAnnotationHolder.nativeAnnotationIdentifier
    }
}
