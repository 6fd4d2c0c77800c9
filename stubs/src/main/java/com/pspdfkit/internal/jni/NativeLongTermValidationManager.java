// Stand-in for the native PDF core: adds long-term validation data to signatures; not available here, it reports an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

public final class NativeLongTermValidationManager {
    private NativeLongTermValidationManager() {
    }

    @NonNull
    public static NativeDigitalSignatureResult addLtvInformation(@NonNull NativeDocumentProvider documentProvider,
            @NonNull String signatureFormFieldName, @NonNull String revocationResponses, @NonNull NativeKeystore trustedKeyStore) {
        return new NativeDigitalSignatureResult(true,
                new NativeDigitalSignatureError("Adding long-term validation data to a PDF file is not available."));
    }

    /** The DER of AlgorithmIdentifier { id-sha1, NULL }. */
    private static final byte[] SHA1_ALGORITHM = {0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00};
    /** The DER of the OID id-ad-ocsp (1.3.6.1.5.5.7.48.1). */
    private static final byte[] OCSP_ACCESS_METHOD = {0x06, 0x08, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x30, 0x01};

    /**
     * Returns, as a JSON array, one OCSP request for each certificate whose issuer is among the
     * certificates or the trusted store and that names an OCSP responder: the DER OCSPRequest
     * (Base64), the responder URL, the content type to post it with and a token naming the request.
     */
    @NonNull
    public static String generateRevocationRequests(@NonNull NativeDocument document,
            @NonNull ArrayList<NativeX509Certificate> certificates, @NonNull NativeKeystore trustedKeyStore) {
        ArrayList<NativeX509Certificate> candidates = new ArrayList<>(certificates);
        synchronized (trustedKeyStore) {
            candidates.addAll(trustedKeyStore.certificates);
        }
        JSONArray requests = new JSONArray();
        try {
            for (NativeX509Certificate nativeCertificate : certificates) {
                X509Certificate certificate = nativeCertificate.certificate;
                String url = ocspUrl(certificate);
                X509Certificate issuer = findIssuer(certificate, candidates);
                if (url == null || issuer == null || issuer.equals(certificate)) continue;
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                byte[] certId = NativePrivateKey.der(0x30, NativePrivateKey.concat(SHA1_ALGORITHM,
                        NativePrivateKey.der(0x04, sha1.digest(certificate.getIssuerX500Principal().getEncoded())),
                        NativePrivateKey.der(0x04, sha1.digest(subjectPublicKey(issuer.getPublicKey().getEncoded()))),
                        NativePrivateKey.der(0x02, certificate.getSerialNumber().toByteArray())));
                // OCSPRequest { TBSRequest { requestList SEQUENCE OF Request { reqCert CertID } } }
                byte[] request = NativePrivateKey.der(0x30, NativePrivateKey.der(0x30,
                        NativePrivateKey.der(0x30, NativePrivateKey.der(0x30, certId))));
                requests.put(new JSONObject()
                        .put("requestData", Base64.getEncoder().encodeToString(request))
                        .put("url", url)
                        .put("contentType", "application/ocsp-request")
                        .put("token", Base64.getEncoder().encodeToString(sha1.digest(certId))));
            }
        } catch (NoSuchAlgorithmException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return requests.toString();
    }

    private static X509Certificate findIssuer(@NonNull X509Certificate certificate, @NonNull ArrayList<NativeX509Certificate> candidates) {
        for (NativeX509Certificate candidate : candidates) {
            if (candidate.certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(candidate.certificate.getPublicKey());
                    return candidate.certificate;
                } catch (Exception e) {
                    // Same name, other key: keep looking.
                }
            }
        }
        return null;
    }

    /** The bits of the key in a SubjectPublicKeyInfo { algorithm, BIT STRING }, without the unused-bits byte. */
    @NonNull
    private static byte[] subjectPublicKey(@NonNull byte[] subjectPublicKeyInfo) {
        int[] outer = header(subjectPublicKeyInfo, 0);
        int[] algorithm = header(subjectPublicKeyInfo, outer[0]);
        int[] bits = header(subjectPublicKeyInfo, algorithm[0] + algorithm[1]);
        return Arrays.copyOfRange(subjectPublicKeyInfo, bits[0] + 1, bits[0] + bits[1]);
    }

    /** The URI of the OCSP responder in the authority information access extension, or null. */
    private static String ocspUrl(@NonNull X509Certificate certificate) {
        byte[] extension = certificate.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (extension == null) return null;
        for (int i = 0; i + OCSP_ACCESS_METHOD.length < extension.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(extension, i, i + OCSP_ACCESS_METHOD.length), OCSP_ACCESS_METHOD)) {
                int position = i + OCSP_ACCESS_METHOD.length;
                // accessLocation [6] IA5String (uniformResourceIdentifier)
                if ((extension[position] & 0xff) != 0x86) continue;
                int[] uri = header(extension, position);
                return new String(extension, uri[0], uri[1], StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    /** Reads the DER header at pos: {start of content, content length}. */
    @NonNull
    private static int[] header(@NonNull byte[] data, int pos) {
        int length = data[pos + 1] & 0xff;
        int start = pos + 2;
        if (length > 0x80) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) length = (length << 8) | (data[start + i] & 0xff);
            start += count;
        }
        return new int[] {start, length};
    }
}
