package com.pspdfkit.signatures.contents;

import androidx.annotation.NonNull;

/**
 * Provides the contents that are written into the signature of a PDF document.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public interface SignatureContents {

  /**
   * Signs the given data and returns signature or any other data you wish to embed in the document.
   *
   * <p>In case of modern signing methods where signing is done with single call to the signing
   * data, this parameter represents the data that needs to be signed
   *
   * <p>When using older (external) signing methods, which need a cryptographic hash of the data
   * that needed to be signed, this parameter represents a hash of the data.
   *
   * @param dataToSign Data to be encoded into signature contents.
   * @return Byte array representing the given data to be written into the signature contents of the
   *     PDF document.
   */
  @NonNull
  byte[] signData(@NonNull byte[] dataToSign);
}
