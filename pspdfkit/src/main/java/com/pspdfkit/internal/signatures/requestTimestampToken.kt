package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.signatures.SignerOptions

/** Requests a time-stamp token for the signed data, and returns it as a byte array. */
internal suspend inline fun requestTimestampToken(
    signerOptions: SignerOptions,
    finalSignedData: ByteArray,
    context: Context
)
: ByteArray? {
    // Check if the user requested timestamping.
    val timestampData = signerOptions.metadata?.timestampData ?: return null

    // Generate the timestamp request.
    val timestampRequestData = timestampData.generateTimestampRequest(finalSignedData)

    // Write the request data to the cache dir.
    val cacheDir = context.cacheDir
    val tempCacheFile = "timestamp_request.tsq".generateTempFile(cacheDir)
    // The request is written to the cache file before the call, because executeNetworkCall takes
    // both the data and the file.
    timestampRequestData.writeRequestDataOnTempFile(tempCacheFile)

    // Send the request and deserialize the Base64-encoded response into the timestamp token.
    val response = timestampRequestData.executeNetworkCall(tempCacheFile)
    // Base64.DEFAULT wraps lines, so the string passed on contains line breaks.
    val serializedTimestampResult = Base64.encode(response.body?.bytes(), Base64.DEFAULT).toString(Charsets.UTF_8)
    val timestampToken =
        timestampRequestData.deserializeTimestampToken(response.code, serializedTimestampResult)

    // A failed token becomes a RuntimeException whose message may be null.
    if (timestampToken.hasError) {
        throw RuntimeException(timestampToken.error?.errorMessage)
    }

    // Null here and the early null both leave the caller without a token.
    return timestampToken.value
}
