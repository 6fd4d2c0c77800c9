package com.pspdfkit.signatures.contents;

import androidx.annotation.NonNull;

/**
 * This class of SignatureContents is used internally by the library.
 *
 * During the first pass of signing, signature contents only need to reserve enough space for the
 * {@link Signer} to create the final signature contents.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class BlankSignatureContents implements SignatureContents {

  @Override
  @NonNull
  public byte[] signData(@NonNull byte[] dataToSign) {
    // The input is ignored and a single zero byte is returned, so every call yields the same
    // one-byte placeholder for the first signing pass.
    return new byte[] {0x00};
  }
}
