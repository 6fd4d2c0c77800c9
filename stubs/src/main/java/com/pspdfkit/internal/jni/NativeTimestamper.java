// Stand-in for the native PDF core: RFC 3161 time stamp requests and replies, encoded and read by hand.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public final class NativeTimestamper {
    /** The DER of AlgorithmIdentifier { id-sha256, NULL }. */
    private static final byte[] SHA256_ALGORITHM = {0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65,
            0x03, 0x04, 0x02, 0x01, 0x05, 0x00};

    private NativeTimestamper() {
    }

    /**
     * Returns the request as JSON: the DER TimeStampReq for the SHA-256 of the data (Base64), the
     * authority's URL, the content type to post it with and a token naming the request.
     */
    @NonNull
    public static String generateTimestampRequest(@NonNull NativeTimestampAuthorityInfo authority,
            @NonNull byte[] signedData, boolean requestCertificate) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(signedData);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] messageImprint = NativePrivateKey.der(0x30, NativePrivateKey.concat(SHA256_ALGORITHM, NativePrivateKey.der(0x04, hash)));
        byte[] request = NativePrivateKey.der(0x30, NativePrivateKey.concat(new byte[] {0x02, 0x01, 0x01}, messageImprint,
                new byte[] {0x01, 0x01, (byte) (requestCertificate ? 0xff : 0x00)}));
        try {
            return new JSONObject()
                    .put("requestData", Base64.getEncoder().encodeToString(request))
                    .put("url", authority.getUrl())
                    .put("contentType", "application/timestamp-query")
                    .put("token", Base64.getEncoder().encodeToString(hash))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the authority's reply, given as JSON with the request token, the HTTP response code and
     * the Base64 TimeStampResp; the value is the DER time stamp token it holds.
     */
    @NonNull
    public static NativeDigitalSignatureBinaryResult deserializeTimestampToken(@NonNull String json) {
        try {
            JSONObject reply = new JSONObject(json);
            int responseCode = reply.getInt("responseCode");
            if (responseCode != 200) {
                return error("The time stamp authority answered with HTTP " + responseCode + ".");
            }
            byte[] response = Base64.getMimeDecoder().decode(reply.getString("timestampToken"));
            // TimeStampResp ::= SEQUENCE { status PKIStatusInfo, timeStampToken ContentInfo OPTIONAL }
            int[] outer = header(response, 0);
            int[] statusInfo = header(response, outer[1]);
            int[] status = header(response, statusInfo[1]);
            int statusValue = response[status[1] + status[2] - 1];
            int tokenStart = statusInfo[1] + statusInfo[2];
            if (statusValue > 1 || tokenStart >= outer[1] + outer[2]) {
                return error("The time stamp authority refused the request (status " + statusValue + ").");
            }
            int[] token = header(response, tokenStart);
            return new NativeDigitalSignatureBinaryResult(false, null,
                    Arrays.copyOfRange(response, tokenStart, token[1] + token[2]));
        } catch (JSONException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return error("The time stamp reply can't be read: " + e.getMessage());
        }
    }

    /** Reads the DER header at pos: {tag, start of content, content length}. */
    @NonNull
    private static int[] header(@NonNull byte[] der, int pos) {
        int tag = der[pos] & 0xff;
        int length = der[pos + 1] & 0xff;
        int start = pos + 2;
        if (length > 0x80) {
            int bytes = length & 0x7f;
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = (length << 8) | (der[start++] & 0xff);
            }
        }
        if (start + length > der.length) {
            throw new IllegalArgumentException("DER element runs past the end of the data");
        }
        return new int[] {tag, start, length};
    }

    @NonNull
    private static NativeDigitalSignatureBinaryResult error(@NonNull String message) {
        return new NativeDigitalSignatureBinaryResult(true, new NativeDigitalSignatureError(message), null);
    }
}
