/*
 * Runs a timestamp exchange in four steps that must happen in order. The native timestamper builds
 * a JSON request from the authority info and the signed bytes. The request's base64 data is
 * written to a temp file, which is POSTed to the request URL. The response code and token are then
 * handed back to native code as JSON.
 */
package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult
import com.pspdfkit.internal.jni.NativeTimestampAuthorityInfo
import com.pspdfkit.internal.jni.NativeTimestamper
import com.pspdfkit.signatures.timestamp.TimestampData
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

internal fun TimestampData.generateTimestampRequest(signedData: ByteArray): TimestampRequest {
  val timeStampJson = NativeTimestamper.generateTimestampRequest(
      NativeTimestampAuthorityInfo(url, username, password), signedData, true)
  // The !! throws if native code returns null.
  return Json.decodeFromString(TimestampRequest.serializer(), timeStampJson!!)
}

internal fun String.generateTempFile(dir: File): File {
  // Only deletes a leftover file; the caller's write creates it anew.
  val tempFile = File(dir, this)
  if (tempFile.exists()) {
    tempFile.delete()
  }
  return tempFile
}

internal fun TimestampRequest.writeRequestDataOnTempFile(tempFile: File) {
  val decodedData = Base64.decode(requestData, Base64.DEFAULT)
  val fos = FileOutputStream(tempFile)
  try {
    fos.write(decodedData)
  } finally {
    fos.close()
  }
}

internal fun TimestampRequest.executeNetworkCall(tempFile: File): Response {
  // execute() blocks the calling thread, and the caller must close the returned Response.
  return OkHttpClient().newCall(Request.Builder()
      .url(url)
      .post(tempFile.asRequestBody())
      .addHeader("Content-Type", contentType)
      .build()).execute()
}

internal fun TimestampRequest.deserializeTimestampToken(responseCode: Int,
                                                        timestampToken: String): NativeDigitalSignatureBinaryResult {
  // The request's token is sent back with the reply so native code can match them.
  val timestampTokenRequest = DeserializeTimestampTokenRequest(token, responseCode, timestampToken)
  val timestampTokenRequestJson = Json.encodeToString(DeserializeTimestampTokenRequest.serializer(), timestampTokenRequest)
  return NativeTimestamper.deserializeTimestampToken(timestampTokenRequestJson)
}
