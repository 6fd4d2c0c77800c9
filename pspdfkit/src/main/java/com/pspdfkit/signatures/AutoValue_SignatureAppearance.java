/*
 * Moves SignatureAppearance settings to and from an Android Parcel. The mode is written as its
 * enum name, each of the seven booleans as an int, and the two graphics as parcelables, all in
 * constructor order. CREATOR reads the same sequence back and hands it to the constructor, which
 * rejects a null mode.
 */
package com.pspdfkit.signatures;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/* package */ final class AutoValue_SignatureAppearance extends $AutoValue_SignatureAppearance {

    public static final Parcelable.Creator<AutoValue_SignatureAppearance> CREATOR
            = new Parcelable.Creator<AutoValue_SignatureAppearance>() {
        @Override
        public AutoValue_SignatureAppearance createFromParcel(Parcel in) {
            // A boolean reads as true only when its int is exactly 1, matching the 1 or 0 that
            // writeToParcel writes. A graphic written as null comes back from readParcelable as
            // null.
            return new AutoValue_SignatureAppearance(
                    Enum.valueOf(SignatureAppearance.SignatureAppearanceMode.class, in.readString()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readParcelable(SignatureAppearance.class.getClassLoader()),
                    in.readParcelable(SignatureAppearance.class.getClassLoader()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1);
        }

        @Override
        public AutoValue_SignatureAppearance[] newArray(int size) {
            return new AutoValue_SignatureAppearance[size];
        }
    };

    AutoValue_SignatureAppearance(
            SignatureAppearanceMode getSignatureAppearanceMode,
            boolean showSignerName,
            boolean showSignDate,
            boolean showSignatureReason,
            boolean showSignatureLocation,
            @Nullable SignatureGraphic getSignatureGraphic,
            @Nullable SignatureGraphic getSignatureWatermark,
            boolean reuseExistingSignatureAppearanceStream,
            boolean showWatermark,
            boolean showDateTimezone) {
        super(getSignatureAppearanceMode, showSignerName, showSignDate, showSignatureReason,
                showSignatureLocation, getSignatureGraphic, getSignatureWatermark,
                reuseExistingSignatureAppearanceStream, showWatermark, showDateTimezone);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in CREATOR. For example, swapping
        // showSignDate and showSignatureReason here would quietly exchange their values on the
        // reading side.
        dest.writeString(getSignatureAppearanceMode().name());
        dest.writeInt(showSignerName() ? 1 : 0);
        dest.writeInt(showSignDate() ? 1 : 0);
        dest.writeInt(showSignatureReason() ? 1 : 0);
        dest.writeInt(showSignatureLocation() ? 1 : 0);
        dest.writeParcelable(getSignatureGraphic(), flags);
        dest.writeParcelable(getSignatureWatermark(), flags);
        dest.writeInt(reuseExistingSignatureAppearanceStream() ? 1 : 0);
        dest.writeInt(showWatermark() ? 1 : 0);
        dest.writeInt(showDateTimezone() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
