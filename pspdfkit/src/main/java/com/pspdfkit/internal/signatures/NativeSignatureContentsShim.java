package com.pspdfkit.internal.signatures;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeSignatureContents;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.contents.SignatureContents;

/**
 * Shim between the deprecated {@link SignatureContents} and the native signature contents: the
 * native signer asks for the signed data, the wrapped contents produce it.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class NativeSignatureContentsShim extends NativeSignatureContents {

  @NonNull private final SignatureContents signatureContents;

  public NativeSignatureContentsShim(@NonNull SignatureContents signatureContents) {
    Preconditions.requireArgumentNotNull(signatureContents, "signatureContents");
    this.signatureContents = signatureContents;
  }

  @NonNull
  @Override
  public byte[] signData(@NonNull byte[] dataToSign) {
    return signatureContents.signData(dataToSign);
  }
}
