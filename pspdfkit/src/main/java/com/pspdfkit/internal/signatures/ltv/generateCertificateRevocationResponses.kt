package com.pspdfkit.internal.signatures.ltv

import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativeKeystore
import com.pspdfkit.internal.jni.NativeLongTermValidationManager
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.utilities.toArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import android.util.Base64

/**
 * Asks the revocation services named in the certificates (OCSP responders) about each certificate
 * of the chain, and returns their answers as JSON for the native core. The native core builds the
 * requests; a service that can't be reached is left out, so the result may hold fewer answers.
 */
internal fun generateCertificateRevocationResponses(
    nativeDocument: NativeDocument,
    nativeCertificates: List<NativeX509Certificate>,
    trustedKeyStore: NativeKeystore,
): String {
    val requests = JSONArray(
        NativeLongTermValidationManager.generateRevocationRequests(nativeDocument, nativeCertificates.toArrayList(), trustedKeyStore),
    )
    val responses = JSONArray()
    val client = OkHttpClient()
    for (i in 0 until requests.length()) {
        val request = requests.getJSONObject(i)
        val body = Base64.decode(request.getString("requestData"), Base64.DEFAULT).toRequestBody(request.getString("contentType").toMediaType())
        try {
            client.newCall(Request.Builder().url(request.getString("url")).post(body).build()).execute().use { response ->
                val bytes = response.body?.bytes() ?: return@use
                if (!response.isSuccessful) return@use
                responses.put(
                    JSONObject()
                        .put("token", request.getString("token"))
                        .put("responseData", Base64.encodeToString(bytes, Base64.NO_WRAP)),
                )
            }
        } catch (e: java.io.IOException) {
            // Unreachable service: this certificate goes without an answer.
        }
    }
    return responses.toString()
}
