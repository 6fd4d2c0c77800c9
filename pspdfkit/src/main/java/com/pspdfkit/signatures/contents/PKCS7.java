package com.pspdfkit.signatures.contents;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativePlatformPKCS7;
import com.pspdfkit.internal.jni.NativePrivateKey;
import com.pspdfkit.internal.jni.NativeX509Certificate;
import com.pspdfkit.internal.signatures.SignatureUtilsKt;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.HashAlgorithm;

import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stores all PKCS #7 related information needed for embedding into the signature dictionary.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class PKCS7 {
  @NonNull private final NativePlatformPKCS7 nativePKCS7;

  /**
   * Creates a new PKCS7 signature instance.
   *
   * @param digest for which the PKCS 7 object is created.
   * @param privateKey The private key used to sign the data in the PKCS 7 format.
   * @param hashAlgorithm algorithm used to compute the digest and the signature.
   * @param filterSubtype subtype used in the signature dictionary.
   * @return new PKCS 7 object based on given data.
   * @throws CertificateEncodingException if the certificate of the private key is not a X.509
   *     certificate.
   */
  @NonNull
  public static PKCS7 create(
      @NonNull byte[] digest,
      @NonNull final KeyStore.PrivateKeyEntry privateKey,
      @NonNull HashAlgorithm hashAlgorithm,
      @NonNull FilterSubtype filterSubtype)
      throws CertificateEncodingException {
    // The filter subtype is not checked here, unlike the other three arguments.
    Preconditions.requireArgumentNotNull(digest, "digest");
    Preconditions.requireArgumentNotNull(privateKey, "privateKey");
    Preconditions.requireArgumentNotNull(hashAlgorithm, "hashAlgorithm");

    // Convert certificate.
    if (!(privateKey.getCertificate() instanceof X509Certificate)) {
      throw new CertificateEncodingException(
          "The certificate inside the private key must be a X.509 certificate.");
    }
    X509Certificate certificate = (X509Certificate) privateKey.getCertificate();
    NativeX509Certificate nativeX509Certificate =
        SignatureUtilsKt.certificateToNativeCertificate(certificate, false);
    // Convert private key.
    NativePrivateKey nativePrivateKey =
        NativeConverters.privateKeyEntryToNativePrivateKey(privateKey);
    // The native PKCS7 object is built once here, with a chain holding only the signer's own
    // certificate; the encryption algorithm comes from the converted key, not from the caller.
    final NativePlatformPKCS7 nativePKCS7 =
        NativePlatformPKCS7.create(
            NativeConverters.filterSubtypeToNativeFormType(filterSubtype),
            digest,
            nativePrivateKey,
            new ArrayList<>(Collections.singletonList(nativeX509Certificate)),
            NativeConverters.hashAlgorithmToNativeHashAlgorithm(hashAlgorithm),
            nativePrivateKey.encryptionAlgorithm());

    return new PKCS7(nativePKCS7);
  }

  /**
   * Private so that instances only come from create, which guarantees the native object was built
   * from a checked certificate.
   */
  private PKCS7(@NonNull NativePlatformPKCS7 nativePKCS7) {
    this.nativePKCS7 = nativePKCS7;
  }

  @NonNull
  public byte[] getPKCS7EncodedData() {
    // Returns the encoding produced at creation; the object holds no other state, so repeated
    // calls describe the same signature.
    return nativePKCS7.data();
  }
}
