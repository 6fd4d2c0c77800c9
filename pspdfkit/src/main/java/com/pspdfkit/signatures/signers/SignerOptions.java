package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.SignatureAppearance;
import com.pspdfkit.signatures.SignatureMetadata;
import com.pspdfkit.signatures.contents.SignatureContents;

import java.io.OutputStream;

/**
 * Set of Signer options used to digitally sign a {@link SignatureFormField} with a {@link Signer}.
 */
@Deprecated(since = "PSPDFKit 8.9. Use com.pspdfkit.signatures.SignerOptions instead.")
public class SignerOptions {
  /** The {@link SignatureFormField} to be signed. */
  public final @NonNull SignatureFormField signatureFormField;

  /**
   * The stream to output the signed document into.
   */
  public final @NonNull OutputStream destination;

  /**
   * The {@link SignatureAppearance} used for the generated signature.
   */
  public final @Nullable SignatureAppearance signatureAppearance;

  /**
   * {@link SignatureMetadata} that should be written to the field's signature value. Pass {@code null}
   * to use reasonable defaults.
   */
  public final @Nullable SignatureMetadata signatureMetadata;

  /** The signature data of a biometric signature, used for biometric security. */
  public final @Nullable BiometricSignatureData biometricSignatureData;

  /**
   * Custom contents; can't be set together with biometric data, and required by
   * prepareFormFieldForSigningAsync.
   */
  public final @Nullable SignatureContents signatureContents;

  /**
   * Specify estimated size for the signature to make embedding process easier.
   * <p>Note: Be aware of signature changing the size of the document. This is important for proper embedding</p>
   */
  public final @Nullable Integer estimatedSignatureSize;

  /**
   * Use the {@link Builder} class to create an instance of this class.
   */
  private SignerOptions(@NonNull SignatureFormField signatureFormField,
                        @NonNull OutputStream destination,
                        @Nullable BiometricSignatureData biometricSignatureData,
                        @Nullable SignatureAppearance signatureAppearance,
                        @Nullable SignatureMetadata signatureMetadata,
                        @Nullable SignatureContents signatureContents,
                        @Nullable Integer estimatedSignatureSize) {
    // Checked again here because the copy constructor of Builder can bring in both values without
    // the setter checks.
    Preconditions.requireState(signatureContents == null || biometricSignatureData == null,
                               "signatureContents and biometricSignatureData can't be used together.");
    this.signatureFormField = signatureFormField;
    this.destination = destination;
    this.biometricSignatureData = biometricSignatureData;
    this.signatureAppearance = signatureAppearance;
    this.signatureMetadata = signatureMetadata;
    this.signatureContents = signatureContents;
    this.estimatedSignatureSize = estimatedSignatureSize;
  }

  /** Builder class to create {@link SignerOptions} instances. */
  public static class Builder {

    /**
     * Form field and destination are fixed once built; the other fields have setters.
     */
    private final @NonNull SignatureFormField signatureFormField;
    private final @NonNull OutputStream destination;
    private @Nullable BiometricSignatureData biometricSignatureData;
    private @Nullable SignatureAppearance signatureAppearance;
    private @Nullable SignatureMetadata signatureMetadata;
    private @Nullable SignatureContents signatureContents;
    private @Nullable Integer estimatedSignatureSize;

    public Builder(@NonNull SignatureFormField signatureFormField,
                   @NonNull OutputStream destination) {
      // Checked early, so a missing field or destination fails when the builder is made, not later
      // during signing.
      Preconditions.requireArgumentNotNull(signatureFormField, "signatureFormField");
      Preconditions.requireArgumentNotNull(destination, "destination");

      this.signatureFormField = signatureFormField;
      this.destination = destination;
    }

    public Builder(@NonNull SignerOptions signerOptions,
                   @NonNull OutputStream destination) {
      // Copies every option except the destination, so the same setup can be sent to another
      // output.
      Preconditions.requireArgumentNotNull(signerOptions, "signerOptions");
      this.signatureFormField = signerOptions.signatureFormField;
      // The new destination is not null-checked here, unlike in the other constructor.
      this.destination = destination;
      this.biometricSignatureData = signerOptions.biometricSignatureData;
      this.signatureAppearance = signerOptions.signatureAppearance;
      this.signatureMetadata = signerOptions.signatureMetadata;
      this.signatureContents = signerOptions.signatureContents;
      this.estimatedSignatureSize = signerOptions.estimatedSignatureSize;
    }

    /**
     * Set the {@link BiometricSignatureData} that should be written to the signature value (used for biometric security).
     * Can't be used together with {@link #signatureContents(SignatureContents)}.
     */
    public @NonNull Builder biometricSignatureData(@Nullable BiometricSignatureData biometricSignatureData) {
      // Passing null is always allowed, so an option can be cleared before the other one is set.
      Preconditions.requireState(biometricSignatureData == null || signatureContents == null,
                                 "Can't set biometric signature data when custom signature contents are used.");

      this.biometricSignatureData = biometricSignatureData;
      return this;
    }

    /**
     * Set the {@link SignatureAppearance} to configure the appearance of the generated signature.
     * Pass {@code null} to use reasonable defaults.
     */
    public @NonNull Builder signatureAppearance(@Nullable SignatureAppearance signatureAppearance) {
      this.signatureAppearance = signatureAppearance;
      return this;
    }

    /**
     * Set the {@link SignatureMetadata} that should be written to the field's signature value. Pass
     * {@code null} to use reasonable defaults.
     */
    public @NonNull Builder signatureMetadata(@Nullable SignatureMetadata signatureMetadata) {
      this.signatureMetadata = signatureMetadata;
      return this;
    }

    /**
     * Provide a custom {@link com.pspdfkit.signatures.contents.SignatureContents}.
     * Can't be used together with {@link #biometricSignatureData(BiometricSignatureData)}.
     */
    public @NonNull Builder signatureContents(@Nullable SignatureContents signatureContents) {
      // Same rule as for biometric data, from the other side: the later of the two setters fails.
      Preconditions.requireState(biometricSignatureData == null || signatureContents == null,
                                 "Custom signature contents can't be used together with biometric signature data");
      this.signatureContents = signatureContents;
      return this;
    }

    /**
     * Provide an estimatedSignatureSize to make the embedding process easier.
     * This size is used to make an estimation of the final signature size.
     * <p>Note: Be aware that your estimation must be as precise as possible to avoid corrupting the document.</p>
     */
    public @NonNull Builder estimatedSignatureSize(@Nullable Integer estimatedSignatureSize) {
      // Not checked here; null leaves the size to the native signer's own handling.
      this.estimatedSignatureSize = estimatedSignatureSize;
      return this;
    }

    /** @return The {@link SignerOptions} instance created using this builder. */
    public @NonNull SignerOptions build() {
      // The constructor checks the contents and biometric rule again, so a builder from the copy
      // constructor fails here if both are set.
      return new SignerOptions(signatureFormField,
                               destination,
                               biometricSignatureData,
                               signatureAppearance,
                               signatureMetadata,
                               signatureContents,
                               estimatedSignatureSize);
    }
  }
}
