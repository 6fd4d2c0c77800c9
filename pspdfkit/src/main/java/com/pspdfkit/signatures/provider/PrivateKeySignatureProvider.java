/*
 * Lets a key store private key entry sign data for the native signer. The constructor converts the
 * entry once into a native key and caches the encryption algorithm that key reports. signData then
 * hands each request to the native document signer, using that same key and the hash algorithm
 * mapped to its native enum.
 */
package com.pspdfkit.signatures.provider;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeDocumentSigner;
import com.pspdfkit.internal.jni.NativePrivateKey;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;

/**
 * Implementation of {@link SignatureProvider} that signs data with a private key associated with a
 * certificate, given as a {@link KeyStore.PrivateKeyEntry}.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class PrivateKeySignatureProvider implements SignatureProvider {

  @NonNull private final NativePrivateKey nativePrivateKey;
  @NonNull private final EncryptionAlgorithm encryptionAlgorithm;

  public PrivateKeySignatureProvider(@NonNull KeyStore.PrivateKeyEntry privateKey)
      throws CertificateEncodingException {
    Preconditions.requireArgumentNotNull(privateKey, "privateKey");
    this.nativePrivateKey = NativeConverters.privateKeyEntryToNativePrivateKey(privateKey);
    // This value comes from the converted native key, not the entry, so it must follow the
    // conversion above; getEncryptionAlgorithm returns this cached value without asking the key
    // again.
    this.encryptionAlgorithm =
        NativeConverters.nativeEncryptionAlgorithmToPlatformEnum(
            nativePrivateKey.encryptionAlgorithm());
  }

  @NonNull
  @Override
  public byte[] signData(@NonNull byte[] data, @NonNull HashAlgorithm hashAlgorithm) {
    return NativeDocumentSigner.signData(
        data, nativePrivateKey, NativeConverters.hashAlgorithmToNativeHashAlgorithm(hashAlgorithm));
  }

  @NonNull
  @Override
  public EncryptionAlgorithm getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }
}
