/*
 * Turns a native content-editing result into a typed value. A native error is logged and thrown
 * first. Then the JSON payload is checked for content, decoded with the shared lenient codec, and
 * handed with the native result to the optional callback before being returned.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

internal open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<ResultType>,
    private val onResultConverted: (result: ResultType, nativeResult: NativeContentEditingResult)->Unit = { _, _ -> }
) {
    fun checkError(result: NativeContentEditingResult) {
        result.error?.let {
            PdfLog.e("PSPDFKit.ContentEditing", it.toString())
            throw PSPDFKitException(it.toString())
        }
    }

    open fun checkJSONResult(result: NativeContentEditingResult): String =
        result.jsonData.also {
            // Null and empty payloads both throw, and the message shows the raw value.
            if (it.isNullOrEmpty()) {
                throw PSPDFKitException("ContentEditing - JSON response == ${result.jsonData}")
            }
        }

    open fun convertJSONResult(nativeResult: NativeContentEditingResult) =
        nativeResult.run {
            // This check runs before decoding, so an error result throws even if it also carries
            // JSON data.
            checkError(this)
            ContentEditingJson.json.decodeFromString(resultDeserializer, checkJSONResult(this))
        }.also {
            onResultConverted(it, nativeResult)
        }
}
