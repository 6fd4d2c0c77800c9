/*
 * Holds the page, range, text and rectangles of a selection in public final fields and writes them
 * to an Android Parcel, with CREATOR reading them back in the same order: page index, range, text,
 * rectangles.
 */
package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Text selected on one page: its range in the page text, the text and its rectangles.
 */
public final class TextSelection implements Parcelable {

    @IntRange(from = 0) public final int pageIndex;
    @NonNull public final Range textRange;
    @Nullable public final String text;
    @NonNull public final List<RectF> textBlocks;

    public TextSelection(@IntRange(from = 0) int pageIndex, @NonNull Range textRange,
                         @Nullable String text, @NonNull List<RectF> textBlocks) {
        this.pageIndex = pageIndex;
        this.textRange = textRange;
        this.text = text;
        // The list passed in is stored itself, not copied, so the selection shares it with the
        // caller.
        this.textBlocks = textBlocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(pageIndex);
        dest.writeParcelable(textRange, flags);
        // text may be null; Parcel.writeString accepts null and readString then returns null, so a
        // selection without text survives the round trip.
        dest.writeString(text);
        dest.writeTypedList(textBlocks);
    }

    public static final Creator<TextSelection> CREATOR = new Creator<TextSelection>() {
        @Override
        public TextSelection createFromParcel(Parcel in) {
            final int pageIndex = in.readInt();
            final Range range = in.readParcelable(Range.class.getClassLoader());
            // Reads must follow the write order; here text comes before the rectangles, unlike in
            // TextBlock.
            final String text = in.readString();
            return new TextSelection(pageIndex, range, text, in.createTypedArrayList(RectF.CREATOR));
        }

        @Override
        public TextSelection[] newArray(int size) {
            return new TextSelection[size];
        }
    };
}
