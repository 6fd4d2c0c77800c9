/*
 * Holds the options of the electronic signature dialog as a parcelable AutoValue value class. The
 * Builder starts from defaults, and each setter replaces one value and returns the builder for
 * chaining. build passes the current values to the generated AutoValue_ElectronicSignatureOptions
 * constructor, so one builder can build several objects.
 */
package com.pspdfkit.ui.signatures;

import android.graphics.Color;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.auto.value.AutoValue;
import com.pspdfkit.configuration.signatures.SignatureColorOptions;
import com.pspdfkit.configuration.signatures.SignatureCreationMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Options of the electronic signature dialog: when signatures are saved, the ink colors offered
 * and the ways of creating a signature (in tab order).
 */
@AutoValue
public abstract class ElectronicSignatureOptions implements Parcelable {

    @NonNull
    public abstract SignatureSavingStrategy getSignatureSavingStrategy();

    @NonNull
    public abstract SignatureColorOptions getSignatureColorOptions();

    @NonNull
    @Size(min = 1, max = 3)
    public abstract List<SignatureCreationMode> getSignatureCreationModes();

    /**
     * {@link ElectronicSignatureOptions} builder.
     */
    public static final class Builder {

        /**
         * Saving strategy used when none is set.
         */
        private SignatureSavingStrategy signatureSavingStrategy = SignatureSavingStrategy.SAVE_IF_SELECTED;

        /**
         * Default ink choice: black, blue and red, in that order.
         */
        private SignatureColorOptions signatureColorOptions = SignatureColorOptions.fromColorInt(Color.BLACK, Color.BLUE, Color.RED);

        /**
         * By default all three creation modes are offered: drawing first, then image, then typing.
         */
        private List<SignatureCreationMode> signatureCreationModes =
            new ArrayList<>(Arrays.asList(SignatureCreationMode.DRAW, SignatureCreationMode.IMAGE, SignatureCreationMode.TYPE));

        @NonNull
        public Builder signatureSavingStrategy(@NonNull SignatureSavingStrategy signatureSavingStrategy) {
            this.signatureSavingStrategy = signatureSavingStrategy;
            return this;
        }

        @NonNull
        public Builder signatureColorOptions(@NonNull SignatureColorOptions signatureColorOptions) {
            this.signatureColorOptions = signatureColorOptions;
            return this;
        }

        @NonNull
        public Builder signatureCreationModes(@NonNull @Size(min = 1, max = 3) List<SignatureCreationMode> signatureCreationModes) {
            // Copies the caller's list, so later changes to that list don't reach the builder;
            // passing null throws here.
            this.signatureCreationModes = new ArrayList<>(signatureCreationModes);
            return this;
        }

        @NonNull
        public ElectronicSignatureOptions build() {
            // Like any AutoValue constructor, the generated one rejects null for these non-null
            // properties.
            return new AutoValue_ElectronicSignatureOptions(signatureSavingStrategy, signatureColorOptions, signatureCreationModes);
        }
    }
}
