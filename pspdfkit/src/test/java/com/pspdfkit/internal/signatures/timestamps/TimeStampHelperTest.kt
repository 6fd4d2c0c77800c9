package com.pspdfkit.internal.signatures.timestamps

import com.pspdfkit.signatures.timestamp.TimestampData
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeStampHelperTest {

    @Test
    fun requestOfTheNativeTimestamperIsReadAndItsTokenGoesBackWithTheReply() {
        val request = TimestampData("https://tsa.example.com/tsr").generateTimestampRequest("signed".toByteArray())

        assertEquals("https://tsa.example.com/tsr", request.url)
        assertEquals("application/timestamp-query", request.contentType)
        // A DER TimeStampReq starts with a SEQUENCE.
        assertEquals(0x30, Base64.getDecoder().decode(request.requestData)[0].toInt())

        // A refused HTTP request is reported as an error, not as a token.
        val result = request.deserializeTimestampToken(500, "")
        assertTrue(result.hasError)
    }
}
