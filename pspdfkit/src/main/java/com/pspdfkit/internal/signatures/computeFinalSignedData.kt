/*
 * Passes the native unsigned bytes and the hash algorithm name to the given signing function and
 * returns its output unchanged.
 */
package com.pspdfkit.internal.signatures

import com.pspdfkit.internal.jni.NativeDataToSign

internal suspend fun computeFinalSignedData(
    signFunction: suspend (ByteArray, String) -> ByteArray,
    unsignedData: NativeDataToSign,
    hashAlgorithm: String
): ByteArray = signFunction(unsignedData.data, hashAlgorithm)
