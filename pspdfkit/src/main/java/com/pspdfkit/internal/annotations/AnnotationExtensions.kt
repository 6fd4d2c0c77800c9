/*
 * Reports whether a native annotation has both an annotation id and a page index.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

internal fun NativeAnnotation.isAttached(): Boolean =
    annotationId != null && pageIndex != null
