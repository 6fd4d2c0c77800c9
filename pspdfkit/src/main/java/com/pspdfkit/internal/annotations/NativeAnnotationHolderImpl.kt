package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/**
 * Reaches a native annotation through the [NativeAnnotationCache]. Once the cache has dropped it,
 * the annotation is fetched again from the manager and put back into the cache.
 */
internal class NativeAnnotationHolderImpl(
    private val cache: NativeAnnotationCache,
    private val nativeAnnotationManager: NativeAnnotationManager,
    nativeAnnotation: NativeAnnotation,
) : NativeAnnotationHolder {

    /** The cache key: unique to the native annotation. */
    val nativeAnnotationIdentifier: Long = nativeAnnotation.identifier

    private val pageIndex: Int? = nativeAnnotation.pageIndex
    private val annotationId: Long? = nativeAnnotation.annotationId

    override val nativeAnnotation: NativeAnnotation
        get() = cache.getNativeAnnotation(this) ?: fetchAgain()

    private fun fetchAgain(): NativeAnnotation {
        val nativeAnnotation = if (pageIndex != null && annotationId != null) {
            nativeAnnotationManager.getAnnotation(pageIndex, annotationId)
        } else {
            null
        } ?: throw IllegalStateException("The native annotation $annotationId is no longer in the document.")
        cache.putNativeAnnotation(nativeAnnotation, nativeAnnotationManager)
        return nativeAnnotation
    }

    override fun release() {
        cache.removeNativeAnnotation(this)
    }
}
