/*
 * Stores an immutable start and length pair with value equality, and writes it to and reads it
 * back from an Android Parcel as two ints.
 */
package com.pspdfkit.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A range of positions given by its start and length (for example of characters in a text).
 */
public class Range implements Parcelable {

    private final int startPosition;
    private final int length;

    public Range(int startPosition, int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }

    /** The position just past the range. */
    public int getEndPosition() {
        // Exclusive end: Range(3, 4) covers positions 3, 4, 5 and 6 and returns 7; the int sum
        // wraps for very large values.
        return startPosition + length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Range)) return false;
        Range range = (Range) o;
        return startPosition == range.startPosition && length == range.length;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, but different ranges can still share a hash, as Range(2, 5) and
        // Range(0, 67) both give 67.
        return 31 * startPosition + length;
    }

    @NonNull
    @Override
    public String toString() {
        return "Range{" + startPosition + ", " + length + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(startPosition);
        dest.writeInt(length);
    }

    public static final Creator<Range> CREATOR = new Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes the start,
            // matching the write order in writeToParcel.
            return new Range(in.readInt(), in.readInt());
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };
}
