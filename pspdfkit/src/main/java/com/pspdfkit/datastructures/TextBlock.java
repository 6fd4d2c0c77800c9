/*
 * Holds a page index, a Range, the text and its rectangles as public final fields, built through
 * create or read back from a Parcel. create copies the rectangle list into a new ArrayList, so
 * later changes to the caller's list do not reach the block; the Parcel path builds its own list
 * with createTypedArrayList.
 */
package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of text on a page: its characters' range in the page text, the text itself and the
 * rectangles (in PDF coordinates) it covers.
 */
public final class TextBlock implements Parcelable {

    @IntRange(from = 0) public final int pageIndex;
    @NonNull public final Range range;
    @NonNull public final List<RectF> pageRects;
    @NonNull public final String text;

    private TextBlock(int pageIndex, @NonNull Range range, @NonNull List<RectF> pageRects, @NonNull String text) {
        this.pageIndex = pageIndex;
        this.range = range;
        this.pageRects = pageRects;
        this.text = text;
    }

    @NonNull
    public static TextBlock create(@IntRange(from = 0) int pageIndex, @NonNull Range range,
                                   @NonNull List<RectF> pageRects, @NonNull String text) {
        return new TextBlock(pageIndex, range, new ArrayList<>(pageRects), text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The field order here is the contract with CREATOR: page index, range, rectangles, text;
        // changing one side alone makes reads return wrong values.
        dest.writeInt(pageIndex);
        dest.writeParcelable(range, flags);
        dest.writeTypedList(pageRects);
        dest.writeString(text);
    }

    public static final Creator<TextBlock> CREATOR = new Creator<TextBlock>() {
        @Override
        public TextBlock createFromParcel(Parcel in) {
            final int pageIndex = in.readInt();
            // Range's class loader is passed so the nested Parcelable can be found when reading.
            final Range range = in.readParcelable(Range.class.getClassLoader());
            final List<RectF> rects = in.createTypedArrayList(RectF.CREATOR);
            return new TextBlock(pageIndex, range, rects, in.readString());
        }

        @Override
        public TextBlock[] newArray(int size) {
            return new TextBlock[size];
        }
    };
}
