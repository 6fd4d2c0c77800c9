package com.pspdfkit.signatures.provider;

import androidx.annotation.NonNull;

import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

/**
 * Interface that enables developers to use their own signature solution instead of reading a
 * certificate from the Java `keystore` to sign PDF digital signatures with, for example when the
 * private key is stored on another device or a server.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public interface SignatureProvider {

  /**
   * Call back that allows for custom signing.
   *
   * @param dataToSign The data to sign.
   * @param hashAlgorithm Hash algorithm to use.
   * @return Signed data if signing was successful.
   */
  @NonNull
  byte[] signData(@NonNull byte[] dataToSign, @NonNull HashAlgorithm hashAlgorithm);

  /**
   * Returns the information about the used encryption algorithm.
   *
   * @return The encryption algorithm for the used certificate.
   */
  @NonNull
  EncryptionAlgorithm getEncryptionAlgorithm();
}
