/*
 * Concrete value class for signature metadata that can travel through a Parcel. writeToParcel
 * writes signer name, reason and location in that order, and CREATOR reads them back in the same
 * order into the constructor. Changing the order or the flag values on one side alone makes the
 * other side read the wrong fields.
 */
package com.pspdfkit.signatures;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Parcelable form of the signature metadata. Each of the three strings is preceded by a flag:
 * 1 for null, 0 when the string follows.
 */
/* package */ final class AutoValue_SignatureMetadata extends $AutoValue_SignatureMetadata {

    public static final Parcelable.Creator<AutoValue_SignatureMetadata> CREATOR
            = new Parcelable.Creator<AutoValue_SignatureMetadata>() {
        @Override
        public AutoValue_SignatureMetadata createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each flag is followed by its own
            // readString before the next flag is read; any flag other than 0 yields null without
            // consuming a string.
            return new AutoValue_SignatureMetadata(
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null);
        }

        @Override
        public AutoValue_SignatureMetadata[] newArray(int size) {
            return new AutoValue_SignatureMetadata[size];
        }
    };

    AutoValue_SignatureMetadata(
            @Nullable String signersName,
            @Nullable String signatureReason,
            @Nullable String signatureLocation) {
        super(signersName, signatureReason, signatureLocation);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableString(dest, signersName());
        writeNullableString(dest, signatureReason());
        writeNullableString(dest, signatureLocation());
    }

    /**
     * A null writes only the int 1, while "Lisbon" writes 0 and then the string, so null and empty
     * strings come back as they were.
     */
    private static void writeNullableString(Parcel dest, @Nullable String value) {
        if (value == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(value);
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }
}
