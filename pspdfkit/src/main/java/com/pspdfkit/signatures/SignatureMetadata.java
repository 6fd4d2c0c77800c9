package com.pspdfkit.signatures;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * This class holds metadata about how the signature should look like in the document after signing.
 *
 * @deprecated Use {@link com.pspdfkit.signatures.DigitalSignatureMetadata} instead.
 */
@Deprecated(since = "PSPDFKit 8.9. Use com.pspdfkit.signatures.DigitalSignatureMetadata instead.")
@AutoValue
public abstract class SignatureMetadata implements Parcelable {

    /**
     * The signers name of this signature.
     *
     * @return The name of signer or `null` if not set.
     */
    @Nullable
    public abstract String signersName();

    /**
     * The reason why this signature was created.
     *
     * @return The reason for creating this signature or `null` if not set.
     */
    @Nullable
    public abstract String signatureReason();

    /**
     * The location where the signature was digitally signed
     *
     * @return The location or `null` if not set.
     */
    @Nullable
    public abstract String signatureLocation();

    /**
     * Every field starts as null and build performs no checks. Any mix of set and unset values,
     * including none set, yields a valid instance.
     */
    public static class Builder {

        @Nullable
        private String signersName;
        @Nullable
        private String signatureReason;
        @Nullable
        private String signatureLocation;

        /**
         * The name of the signer who is signing the document.
         *
         * @param signersName the name of the signer who applies the signature.
         * @return This.
         */
        public Builder signersName(@Nullable String signersName) {
            // null leaves the signer name unset.
            this.signersName = signersName;
            return this;
        }

        /**
         * The reason for creating the signature.
         *
         * @param signatureReason the reason for signing the document.
         * @return This.
         */
        public Builder signatureReason(@Nullable String signatureReason) {
            this.signatureReason = signatureReason;
            return this;
        }

        /**
         * The location where the signature was digitally signed.
         *
         * @param signatureLocation the location where the document is signed.
         * @return This.
         */
        public Builder signatureLocation(@Nullable String signatureLocation) {
            this.signatureLocation = signatureLocation;
            return this;
        }

        /**
         * Creates and returns a new instance of [SignatureMetadata].
         *
         * @return a new instance of [SignatureMetadata].
         */
        @NonNull
        public SignatureMetadata build() {
            // Argument order must match the declaration order of the abstract accessors, because
            // AutoValue's constructor takes them in that order. All three are Strings, so a swap
            // would still compile.
            return new AutoValue_SignatureMetadata(signersName, signatureReason, signatureLocation);
        }
    }
}
