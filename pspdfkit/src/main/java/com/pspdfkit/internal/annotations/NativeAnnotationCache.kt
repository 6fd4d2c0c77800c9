/*
 * Defines a size-bounded cache of native annotations that callers reach through holder handles
 * returned on insertion. createInstance builds the LruCache-backed implementation.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

import kotlin.jvm.JvmStatic

internal interface NativeAnnotationCache {
    companion object {
        @JvmStatic
        fun createInstance(cacheSize: Int): NativeAnnotationCache {
            return NativeAnnotationCacheImpl(cacheSize)
        }
    }

    val size: Int

    /**
     * Callers keep the returned holder, because it is the key for the later get and remove calls.
     */
    fun putNativeAnnotation(nativeAnnotation: NativeAnnotation, nativeAnnotationManager: NativeAnnotationManager): NativeAnnotationHolder

    fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation?

    fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder)

    fun clear()
}
