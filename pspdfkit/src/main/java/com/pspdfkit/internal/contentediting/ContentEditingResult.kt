/*
 * Pairs a decoded value with its native result; success means the native result carries no error.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class ContentEditingResult<T>(
    val convertedJSONResult: T,
    val nativeResult: NativeContentEditingResult
) {
    val isSuccess get() = nativeResult.error == null
    val isError get() = !isSuccess
}
