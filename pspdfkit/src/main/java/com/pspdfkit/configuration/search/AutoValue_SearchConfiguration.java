/*
 * Adds Parcel support to the search configuration value. writeToParcel writes four values as ints
 * in a fixed order: the start character count, the snippet length, the start-on-current-page flag
 * as 1 or 0, and then the optional result limit. CREATOR reads the same ints back in the same
 * order to build a new instance.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

final class AutoValue_SearchConfiguration extends $AutoValue_SearchConfiguration {

    AutoValue_SearchConfiguration(
        int startSearchChars,
        int snippetLength,
        boolean startSearchOnCurrentPage,
        @Nullable Integer maxSearchResults) {
        super(startSearchChars, snippetLength, startSearchOnCurrentPage, maxSearchResults);
    }

    public static final Parcelable.Creator<AutoValue_SearchConfiguration> CREATOR
        = new Parcelable.Creator<AutoValue_SearchConfiguration>() {
        @Override
        public AutoValue_SearchConfiguration createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order. The
            // ints 3, 40, 1, 0, 100 give a limit of 100, while 3, 40, 1, 1 give a null limit.
            return new AutoValue_SearchConfiguration(
                in.readInt(),
                in.readInt(),
                in.readInt() == 1,
                (in.readInt() == 0) ? (Integer) in.readInt() : null
            );
        }

        @Override
        public AutoValue_SearchConfiguration[] newArray(int size) {
            return new AutoValue_SearchConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getStartSearchChars());
        dest.writeInt(this.getSnippetLength());
        dest.writeInt(this.isStartSearchOnCurrentPage() ? 1 : 0);

        // A leading 1 marks a missing limit, a leading 0 is followed by the value.
        if (this.getMaxSearchResults() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(this.getMaxSearchResults());
        }
    }
}
