package com.pspdfkit.ui.signatures;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

/**
 * Represents options that are used for showing signing UI.
 */
@AutoValue
abstract public class SignatureOptions implements Parcelable {

    /**
     * AutoValue generates the implementation of these getters, so their declaration order fixes
     * the constructor order used in build().
     */
    @NonNull
    public abstract SignaturePickerOrientation getSignaturePickerOrientation();

    @NonNull
    public abstract SignatureCertificateSelectionMode getSignatureCertificateSelectionMode();

    @NonNull
    public abstract SignatureSavingStrategy getSignatureSavingStrategy();

    /**
     * This is the only property that may be null, and null means no signer is preselected.
     */
    @Nullable
    public abstract String getDefaultSigner();

    /**
     * {@link SignatureOptions} builder.
     */
    public static final class Builder {

        /**
         * The defaults here are what build() uses when a setter is never called, and they must
         * stay non-null or build() throws.
         */
        private SignaturePickerOrientation signaturePickerOrientation= SignaturePickerOrientation.AUTOMATIC;

        private SignatureCertificateSelectionMode signatureCertificateSelectionMode = SignatureCertificateSelectionMode.IF_AVAILABLE;

        private SignatureSavingStrategy signatureSavingStrategy = SignatureSavingStrategy.SAVE_IF_SELECTED;

        /**
         * Keeping null here is valid because getDefaultSigner() is marked Nullable.
         */
        private String defaultSigner = null;

        /**
         * Sets the orientation of the signature picker.
         * {@link SignaturePickerOrientation#AUTOMATIC} is used by default.
         *
         * @param signaturePickerOrientation target {@link SignaturePickerOrientation}.
         * @return Instance of {@link Builder}.
         */
        @NonNull
        public Builder signaturePickerOrientation(@NonNull SignaturePickerOrientation signaturePickerOrientation) {
            // No null check is made here, so a null value is only rejected later, when build()
            // runs.
            this.signaturePickerOrientation = signaturePickerOrientation;
            return this;
        }

        /**
         * This configuration value is used to check how the signer certificates
         * should be selected when starting a signing operation.
         * {@link SignatureCertificateSelectionMode#IF_AVAILABLE} is used by default.
         *
         * @param signatureCertificateSelectionMode target {@link SignatureCertificateSelectionMode}.
         * @return Instance of {@link Builder}.
         */
        @NonNull
        public Builder signatureCertificateSelectionMode(@NonNull SignatureCertificateSelectionMode signatureCertificateSelectionMode) {
                this.signatureCertificateSelectionMode = signatureCertificateSelectionMode;
                return this;
        }

        /**
         * Sets saving strategy for the signatures
         * {@link SignatureSavingStrategy#SAVE_IF_SELECTED} is used by default.
         *
         * @param signatureSavingStrategy target {@link SignatureSavingStrategy}.
         * @return Instance of {@link Builder}.
         */
        @NonNull
        public Builder signatureSavingStrategy(@NonNull SignatureSavingStrategy signatureSavingStrategy){
            this.signatureSavingStrategy = signatureSavingStrategy;
            return this;
        }

        /**
         * Sets default signer which will be preselected
         * {@code null} is used by default.
         *
         * @param signerIdentifier target signer identifier.
         * @return Instance of {@link Builder}.
         */
        @NonNull
        public Builder defaultSigner(@Nullable String signerIdentifier){
            // Passing null clears any signer set earlier on this builder.
            this.defaultSigner = signerIdentifier;
            return this;
        }


        /**
         * Initialize new {@link SignatureOptions} instance with this builder.
         */
        @NonNull
        public SignatureOptions build() {
            // The generated class takes its arguments in the order the abstract getters are
            // declared, so reordering those getters or adding one means changing this call to
            // match. AutoValue rejects null for each property not marked Nullable, so a null
            // orientation, selection mode or saving strategy passed to the builder fails here
            // rather than at the setter.
            return new AutoValue_SignatureOptions(signaturePickerOrientation, signatureCertificateSelectionMode, signatureSavingStrategy, defaultSigner);
        }
    }
}
