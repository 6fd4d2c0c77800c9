/*
 * Turns native signing requests into calls on a deprecated SignatureProvider. signData maps the
 * native hash algorithm to the platform enum, asks the provider to sign, and reports the outcome
 * through the completion callback instead of throwing. It completes with true and the signature on
 * success. It completes with false and an empty array, after logging, when the algorithm has no
 * platform match, when the provider returns null, or when the provider throws.
 */
package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeAsyncSignatureCallback;
import com.pspdfkit.internal.jni.NativeDocumentSignerDelegate;
import com.pspdfkit.internal.jni.NativeHashAlgorithm;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.provider.SignatureProvider;
import com.pspdfkit.utils.PdfLog;

/**
 * Shim between deprecated signing data sources (`SignatureProvider`) and the new interface.
 *
 * <p>A lot of parts of the functionalities can be implemented in a generic way, requiring only the
 * sign data to be provided by the deprecated interface.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
class DocumentSignerDelegateShim extends NativeDocumentSignerDelegate {

  @NonNull private final SignatureProvider signatureProvider;

  DocumentSignerDelegateShim(@NonNull SignatureProvider signatureProvider) {
    Preconditions.requireArgumentNotNull(signatureProvider, "signatureProvider");
    this.signatureProvider = signatureProvider;
  }

  @Override
  public void signData(
      @NonNull byte[] dataToSign,
      @NonNull NativeHashAlgorithm nativeHashAlgorithm,
      @NonNull NativeAsyncSignatureCallback completion) {
    final HashAlgorithm hashAlgorithm =
        NativeConverters.nativeHashAlgorithmToPlatformEnum(nativeHashAlgorithm);

    if (hashAlgorithm == null) {
      PdfLog.e(
          "PSPDFKit.Signatures",
          new IllegalStateException(
              "No matching HashAlgorithm found for NativeHashAlgorithm "
                  + nativeHashAlgorithm.name()),
          null);
      completion.complete(false, new byte[0]);
      // Returning here keeps the provider from being called with a null hash algorithm.
      return;
    }

    try {
      byte[] signature = signatureProvider.signData(dataToSign, hashAlgorithm);
      // Checked despite the non-null contract, because the provider is outside code and may still
      // return null.
      if (signature != null) {
        completion.complete(true, signature);
      } else {
        PdfLog.e("PSPDFKit.Signatures", "SignatureProvider returned a null signature.");
        completion.complete(false, new byte[0]);
      }
    } catch (Exception exception) {
      // Any exception from the provider is caught, so it ends as a failed completion rather than
      // escaping to the native caller.
      PdfLog.e("PSPDFKit.Signatures", exception, "SignatureProvider threw exception while signing data.");
      completion.complete(false, new byte[0]);
    }
  }
}
