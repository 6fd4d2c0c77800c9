package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

/**
 * Internal type that represents a cached [NativeAnnotation] instance.
 */
internal interface NativeAnnotationHolder {
    /**
     * The cached native annotation behind this holder.
     */
    val nativeAnnotation: NativeAnnotation
    fun release()
}
