// Stand-in for the native PDF core: a private key, decoded with the Java platform's key factories.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public final class NativePrivateKey {
    /** The DER of AlgorithmIdentifier { rsaEncryption, NULL }, to wrap a PKCS#1 RSA key as PKCS#8. */
    private static final byte[] RSA_ALGORITHM = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    @NonNull final PrivateKey key;

    private NativePrivateKey(@NonNull PrivateKey key) {
        this.key = key;
    }

    /** Decodes a PKCS#8 key (RSA, EC or DSA) or a PKCS#1 RSA key; null when the bytes are neither. */
    @Nullable
    public static NativePrivateKey createFromRawPrivateKey(@NonNull byte[] data, @NonNull NativePrivateKeyEncoding encoding) {
        byte[] pkcs8 = encoding == NativePrivateKeyEncoding.PKCS1
                ? der(0x30, concat(new byte[] {0x02, 0x01, 0x00}, RSA_ALGORITHM, der(0x04, data))) : data;
        for (String algorithm : new String[] {"RSA", "EC", "DSA"}) {
            try {
                return new NativePrivateKey(KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
            } catch (Exception e) {
                // Try the next algorithm.
            }
        }
        return null;
    }

    @NonNull
    public NativeEncryptionAlgorithm encryptionAlgorithm() {
        switch (key.getAlgorithm()) {
            case "RSA":
                return NativeEncryptionAlgorithm.RSA;
            case "EC":
                return NativeEncryptionAlgorithm.ECDSA;
            case "DSA":
                return NativeEncryptionAlgorithm.DSA;
            default:
                return NativeEncryptionAlgorithm.UNKNOWN;
        }
    }

    /** A DER element: tag, definite length, content. */
    @NonNull
    static byte[] der(int tag, @NonNull byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    @NonNull
    static byte[] concat(@NonNull byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
