package com.pspdfkit.internal.bitmaps

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.jni.NativePageCache
import io.reactivex.rxjava3.core.Completable

/** The caches of rendered pages: the native cache of page pixels and the low resolution renderings. */
class PageBitmapCache(val nativeCacheInstance: NativePageCache) {
    internal val lowResBitmapCache = FullPageRenderingCache()

    /** Drops the renderings of the document's pages. */
    fun invalidateForDocument(document: PdfDocument): Completable = Completable.fromAction {
        lowResBitmapCache.invalidateForDocument(document)
        nativeCacheInstance.invalidate((document as InternalPdfDocument).uid)
    }

    /** Drops the renderings of one page of the document. */
    fun invalidateForPage(document: PdfDocument, pageIndex: Int): Completable = Completable.fromAction {
        lowResBitmapCache.invalidateForPage(document, pageIndex)
        nativeCacheInstance.invalidate((document as InternalPdfDocument).uid)
    }

    fun clear() {
        lowResBitmapCache.clear()
        nativeCacheInstance.clear()
    }
}
