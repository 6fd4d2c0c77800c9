package com.pspdfkit.internal.model

/** A [LinkedHashMap] with an upper size limit of [MAX_CACHE_SIZE]. The eldest mapping will be removed. */
private class PageCacheMap : LinkedHashMap<Int, PdfPage>() {

    /**
     * Runs after each insertion. Once a sixth page is added, the eldest entry (by insertion order)
     * is evicted, keeping at most five pages.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, PdfPage>?): Boolean {
        return size > MAX_CACHE_SIZE
    }

    companion object {
        private const val MAX_CACHE_SIZE = 5
    }
}
