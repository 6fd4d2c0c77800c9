package com.pspdfkit.signatures;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Objects;

/**
 * This class shows how a signature appearance looks like in the document.
 */
@AutoValue
public abstract class SignatureAppearance implements Parcelable {

    /**
     * The signature appearance mode to use.
     */
    @NonNull
    public abstract SignatureAppearanceMode getSignatureAppearanceMode();

    /**
     * Adds the name of the signer to the signature appearance.
     */
    public abstract boolean showSignerName();

    /**
     * Adds the date of when the signature was made to the signature appearance.
     */
    public abstract boolean showSignDate();

    /**
     * Adds the reason of why the signature was made to the signature appearance.
     */
    public abstract boolean showSignatureReason();

    /**
     * Adds the location of where the signature was made to the signature appearance.
     */
    public abstract boolean showSignatureLocation();

    /**
     * An image of your own design that you want to overlay on the signature appearance.
     * Not needed to sign documents.
     */
    @Nullable
    public abstract SignatureGraphic getSignatureGraphic();

    /**
     * An image of your own design that you want to add to the background of the signature appearance
     * in case you want to make it look like a watermark. Not needed to sign documents.
     */
    @Nullable
    public abstract SignatureGraphic getSignatureWatermark();

    /**
     * If the document already contains a signature field make sure the existing signature field
     * appearance stream will be reused instead of replacing it with a new stream.
     */
    public abstract boolean reuseExistingSignatureAppearanceStream();

    /**
     * Makes sure the watermark is included into the signature Appearance stream if possible.
     */
    public abstract boolean showWatermark();

    /**
     * Adds the date timezone to the signature appearance.
     */
    public abstract boolean showDateTimezone();

    /**
     * The possible signature appearance Modes.
     */
    public enum SignatureAppearanceMode {

        /**
         * The signature appearance will include the signature image and the description.
         */
        SIGNATURE_AND_DESCRIPTION,

        /**
         * The signature appearance will only include the description.
         */
        DESCRIPTION_ONLY,

        /**
         * The signature appearance will only include the signature image.
         */
        SIGNATURE_ONLY
    }


    /**
     * Simple holder class to hold either a simple bitmap or a PDF document.
     * You can use this class to add a signature graphic to the signature appearance.
     * This graphic will be displayed atop of everything else on the signature.
     * You can also specify a signer watermark to add to the background of the signature appearance.
     */
    public static final class SignatureGraphic implements Parcelable {

        /**
         * isBitmap tells an image source from a PDF source. Each factory sets exactly one of uri
         * and dataProvider and leaves the other null. The parcel constructor restores whatever
         * pair was written.
         */
        private final boolean isBitmap;
        private final Uri uri;
        private final DataProvider dataProvider;

        /**
         * Wraps an image referenced by a URI. A null URI is rejected by the private constructor.
         */
        @NonNull
        public static SignatureGraphic fromBitmap(@NonNull Uri uri) {
            return new SignatureGraphic(true, uri);
        }

        /**
         * Wraps an image read through a data provider. The provider must also implement
         * Parcelable, or construction throws.
         */
        @NonNull
        public static SignatureGraphic fromBitmap(@NonNull DataProvider dataProvider) {
            return new SignatureGraphic(true, dataProvider);
        }

        /**
         * Wraps a PDF. If the source has both a data provider and a file URI, the provider wins
         * and the URI is ignored.
         */
        @NonNull
        public static SignatureGraphic fromPdf(@NonNull DocumentSource source) {
            Preconditions.requireArgumentNotNull(source, "source");

            // The provider is checked first, so a source carrying both never reaches the URI
            // branch.
            if (source.getDataProvider() != null) {
                DataProvider dataProvider = source.getDataProvider();
                return new SignatureGraphic(false, dataProvider);
            } else if (source.getFileUri() != null) {
                return new SignatureGraphic(false, source.getFileUri());
            } else {
                // Reached only when the source has neither a data provider nor a file URI.
                throw new IllegalArgumentException("Passed in an invalid document source.");
            }
        }

        private SignatureGraphic(boolean isBitmap, @NonNull Uri uri) {
            Preconditions.requireArgumentNotNull(uri, "uri");

            this.isBitmap = isBitmap;
            this.uri = uri;
            this.dataProvider = null;
        }

        /**
         * Rejecting non-Parcelable providers here makes the Parcelable cast in writeToParcel
         * succeed. Without this check, a bad provider would only fail later, when the graphic is
         * parceled.
         */
        private SignatureGraphic(boolean isBitmap, @NonNull DataProvider dataProvider) {
            Preconditions.requireArgumentNotNull(dataProvider, "dataProvider");
            if (!(dataProvider instanceof Parcelable)) {
                throw new IllegalArgumentException("You need to pass in a parcelable data provider.");
            }
            this.isBitmap = isBitmap;
            this.uri = null;
            this.dataProvider = dataProvider;
        }

        /**
         * false means the graphic is a PDF.
         */
        public boolean isBitmap() {
            return isBitmap;
        }

        @Nullable
        public Uri getUri() {
            return uri;
        }

        @Nullable
        public DataProvider getDataProvider() {
            return dataProvider;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SignatureGraphic)) return false;
            SignatureGraphic that = (SignatureGraphic) o;
            // Provider equality uses the provider's own equals. Two graphics built from distinct
            // provider objects compare equal only if that class defines equality.
            return isBitmap == that.isBitmap &&
                    Objects.equals(uri, that.uri) &&
                    Objects.equals(dataProvider, that.dataProvider);
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal graphics hash alike.
            return Objects.hash(isBitmap, uri, dataProvider);
        }

        /**
         * Parcelable Methods.
         */
        private SignatureGraphic(Parcel in) {
            // Fields must be read in the order writeToParcel writes them: flag byte, then uri,
            // then dataProvider.
            this.isBitmap = in.readByte() != 0;
            this.uri = in.readParcelable(Uri.class.getClassLoader());
            this.dataProvider = in.readParcelable(DataProvider.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as a byte, 1 for bitmap and 0 for PDF, and read back as
            // non-zero.
            dest.writeByte((byte) (isBitmap ? 1 : 0));
            dest.writeParcelable(this.uri, flags);
            // The cast is covered by the constructor check. When only a URI is set, this writes a
            // null parcelable.
            dest.writeParcelable((Parcelable) this.dataProvider, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SignatureGraphic> CREATOR = new Creator<SignatureGraphic>() {
            @Override
            public SignatureGraphic createFromParcel(Parcel in) {
                return new SignatureGraphic(in);
            }

            @Override
            public SignatureGraphic[] newArray(int size) {
                return new SignatureGraphic[size];
            }
        };

        @Override
        public String toString() {
            return "SignatureGraphic{" +
                    "isBitmap=" + isBitmap +
                    ", uri=" + uri +
                    ", dataProvider=" + dataProvider +
                    '}';
        }
    }

    /**
     * Builder to easily build a new instance of a {@link SignatureAppearance}.
     */
    public static class Builder {

        /**
         * Defaults: image and description, signer name and date shown, reason and location hidden,
         * no graphic or watermark, existing stream reused, watermark and timezone shown.
         */
        @NonNull
        private SignatureAppearanceMode signatureAppearanceMode = SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION;
        private boolean showSignerName = true;
        private boolean showSignDate = true;
        private boolean showSignatureReason = false;
        private boolean showSignatureLocation = false;
        @Nullable
        private SignatureGraphic signatureGraphic = null;
        @Nullable
        private SignatureGraphic signatureWatermark = null;
        private boolean reuseExistingSignatureAppearanceStream = true;
        private boolean showWatermark = true;
        private boolean showDateTimezone = true;

        /**
         * Which signature appearance mode to use.
         *
         * @param signatureAppearanceMode The signature appearance mode to set. Must not be `null`.
         * @return This.
         */
        @NonNull
        public Builder setSignatureAppearanceMode(@NonNull SignatureAppearanceMode signatureAppearanceMode) {
            // A null mode is refused here, so the @NonNull accessor on the built object holds.
            Preconditions.requireArgumentNotNull(signatureAppearanceMode, "signatureAppearanceMode");
            this.signatureAppearanceMode = signatureAppearanceMode;
            return this;
        }

        /**
         * Adds the name of the signer to the signature appearance.
         *
         * @param showSignerName set to `true` if the name should be included.
         * @return This.
         */
        @NonNull
        public Builder setShowSignerName(boolean showSignerName) {
            this.showSignerName = showSignerName;
            return this;
        }

        /**
         * Adds the date of when the signature was made to the signature appearance.
         *
         * @param showSignDate set to `true` if the date should be included.
         * @return This.
         */
        @NonNull
        public Builder setShowSignDate(boolean showSignDate) {
            this.showSignDate = showSignDate;
            return this;
        }

        /**
         * Adds the reason of why the signature was made to the signature appearance.
         *
         * @param showSignatureReason set to `true` if the reason should be included.
         * @return This.
         */
        @NonNull
        public Builder setShowSignatureReason(boolean showSignatureReason) {
            this.showSignatureReason = showSignatureReason;
            return this;
        }

        /**
         * Adds the location of where the signature was made to the signature appearance.
         *
         * @param showSignatureLocation set to `true` if the location should be included.
         * @return This.
         */
        @NonNull
        public Builder setShowSignatureLocation(boolean showSignatureLocation) {
            this.showSignatureLocation = showSignatureLocation;
            return this;
        }

        /**
         * An image of your own design that you want to overlay on the signature appearance.
         * Not needed to sign documents.
         * This will be displayed atop of everything else on the signature appearance.
         *
         * @param signatureGraphic a bitmap or a pdf containing the signature image.
         * @return This.
         */
        @NonNull
        public Builder setSignatureGraphic(@Nullable SignatureGraphic signatureGraphic) {
            // Passing null removes a graphic set earlier.
            this.signatureGraphic = signatureGraphic;
            return this;
        }

        /**
         * An image of your own design that you want to add to the background of the signature appearance
         * in case you want to make it look like a watermark. Not needed to sign documents.
         *
         * @param signatureWatermark a bitmap or a pdf containing the watermark image.
         * @return This.
         */
        @NonNull
        public Builder setSignatureWatermark(@Nullable SignatureGraphic signatureWatermark) {
            // Passing null removes a watermark set earlier.
            this.signatureWatermark = signatureWatermark;
            return this;
        }

        /**
         * If the document already contains a signature field make sure the existing signature field
         * appearance stream will be reused instead of replacing it with a new stream.
         *
         * @param reuseExistingSignatureAppearanceStream set to `true` if the existing one should be used.
         * @return This.
         */
        @NonNull
        public Builder setReuseExistingSignatureAppearanceStream(boolean reuseExistingSignatureAppearanceStream) {
            this.reuseExistingSignatureAppearanceStream = reuseExistingSignatureAppearanceStream;
            return this;
        }

        /**
         * Makes sure the watermark is included into the signature Appearance stream if possible.
         *
         * @param showWatermark set to `true` if the watermark should be shown if available.
         * @return This.
         */
        @NonNull
        public Builder setShowWatermark(boolean showWatermark) {
            this.showWatermark = showWatermark;
            return this;
        }

        /**
         * Adds the date timezone to the signature appearance.
         *
         * @param showDateTimezone set to `true` if the timezone should be included.
         * @return This.
         */
        @NonNull
        public Builder setShowDateTimezone(boolean showDateTimezone) {
            this.showDateTimezone = showDateTimezone;
            return this;
        }

        /**
         * Builds a new instance of {@link SignatureAppearance} with the parameters of this builder.
         *
         * @return A {@link SignatureAppearance} instance.
         */
        @NonNull
        public SignatureAppearance build() {
            // Arguments must follow the declaration order of the abstract accessors. The AutoValue
            // constructor takes properties in that order, and neighbouring booleans would silently
            // swap if reordered.
            return new AutoValue_SignatureAppearance(
                    signatureAppearanceMode,
                    showSignerName,
                    showSignDate,
                    showSignatureReason,
                    showSignatureLocation,
                    signatureGraphic,
                    signatureWatermark,
                    reuseExistingSignatureAppearanceStream,
                    showWatermark,
                    showDateTimezone);
        }
    }
}
