// Stand-in for the native PDF core: the public key of a certificate.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

public final class NativePublicKey {
    @NonNull private final PublicKey key;

    NativePublicKey(@NonNull PublicKey key) {
        this.key = key;
    }

    /** The key's algorithm, such as RSA, EC or DSA. */
    @NonNull
    public String publicKeyScheme() {
        return key.getAlgorithm();
    }

    /** The key length in bits; 0 for algorithms not known here. */
    public int keyLength() {
        if (key instanceof RSAPublicKey) {
            return ((RSAPublicKey) key).getModulus().bitLength();
        } else if (key instanceof ECPublicKey) {
            return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
        } else if (key instanceof DSAPublicKey) {
            return ((DSAPublicKey) key).getParams().getP().bitLength();
        }
        return 0;
    }
}
