/*
 * Adapts a deprecated SignatureProvider, an appearance, biometric data and a size estimate to the
 * native data source that the signer queries. All conversion happens once in the constructor. Each
 * query method then returns the stored value and ignores the form field name it is given, so every
 * field gets the same answers. Inputs passed as null leave their answers null.
 */
package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeDocumentSignerDataSource;
import com.pspdfkit.internal.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.internal.jni.NativeHashAlgorithm;
import com.pspdfkit.internal.jni.NativeSignatureAppearance;
import com.pspdfkit.internal.jni.NativeSignatureBiometricProperties;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.SignatureAppearance;
import com.pspdfkit.signatures.SigningFailedException;
import com.pspdfkit.signatures.provider.SignatureProvider;

import java.io.IOException;

/**
 * Shim between deprecated signing data sources (`SignatureProvider`) and the new interface.
 *
 * <p>A lot of parts of the functionalities can be implemented in a generic way, requiring only the
 * sign data to be provided by the deprecated interface.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
class DocumentSignerDataSourceShim extends NativeDocumentSignerDataSource {

  @Nullable private final Integer estimatedSignatureSize;
  @Nullable private final NativeSignatureBiometricProperties nativeBiometricProperties;
  /**
   * Not final because this field and the next are assigned only when their input is non-null;
   * otherwise they stay null.
   */
  @Nullable private NativeSignatureAppearance nativeSignatureAppearance;
  @Nullable private NativeEncryptionAlgorithm nativeEncryptionAlgorithm;

  DocumentSignerDataSourceShim(
      @Nullable SignatureProvider signatureProvider,
      @Nullable SignatureAppearance signatureAppearance,
      @Nullable BiometricSignatureData biometricSignatureData,
      @Nullable Integer estimatedSignatureSize) {

    // Only the provider's encryption algorithm is read here; the provider itself is not kept by
    // this object.
    if (signatureProvider != null) {
      final EncryptionAlgorithm encryptionAlgorithm = signatureProvider.getEncryptionAlgorithm();
      // A provider that returns null fails construction here, rather than being reported to the
      // native side as having no algorithm.
      Preconditions.requireNotNull(
          encryptionAlgorithm,
          "Signature provider returned null when asked for encryption algorithm.");
      nativeEncryptionAlgorithm =
          NativeConverters.encryptionAlgorithmToNativeEncryptionAlgorithm(encryptionAlgorithm);
    }

    if (signatureAppearance != null) {
      try {
        // Converted with the application context from the provider, since no context is passed to
        // this constructor.
        nativeSignatureAppearance =
            NativeConverters.signatureAppearanceToNativeSignatureAppearance(
                ApplicationContextProvider.INSTANCE.getApplicationContext(),
                signatureAppearance);
      } catch (IOException e) {
        // The checked IOException becomes a SigningFailedException, so an appearance that cannot
        // be converted aborts construction.
        throw new SigningFailedException(e);
      }
    }
    // Unlike the two blocks above, this converter is called even when the biometric data is null.
    this.nativeBiometricProperties =
        NativeConverters.convertBiometricSignatureDataToNative(biometricSignatureData);
    this.estimatedSignatureSize = estimatedSignatureSize;
  }

  @Nullable
  @Override
  public NativeSignatureAppearance signatureAppearance(@NonNull String formFieldFqn) {
    return nativeSignatureAppearance;
  }

  @Nullable
  @Override
  public Integer signatureEstimatedSize(@NonNull String formFieldFqn) {
    // Passed through as given, so null means the caller supplied no size estimate.
    return estimatedSignatureSize;
  }

  @Nullable
  @Override
  public NativeSignatureBiometricProperties signatureBiometricProperties(@NonNull String formFieldFqn) {
    return nativeBiometricProperties;
  }

  @Nullable
  @Override
  public NativeHashAlgorithm signatureHashAlgorithm(@NonNull String formFieldFqn) {
    // No matching method in deprecated API.
    return null;
  }

  @Nullable
  @Override
  public NativeEncryptionAlgorithm signatureEncryptionAlgorithm(@NonNull String formFieldFqn) {
    return nativeEncryptionAlgorithm;
  }
}
