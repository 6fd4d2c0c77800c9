/*
 * Holds one media annotation's playback state (page index, object number, whether it plays and its
 * offset in milliseconds) and writes it to a Parcel so it can be read back unchanged.
 */
package com.pspdfkit.internal.views.document.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaContentState implements Parcelable {
    private final int annotationPageIndex;
    private final int annotationObjNum;
    /**
     * Both constructors overwrite these defaults, so a created object never keeps them.
     */
    private boolean isPlaying = true;
    private int offsetMs = 0;

    public MediaContentState(
            int annotationPageIndex,
            int annotationObjNum,
            boolean isPlaying,
            int offsetMs) {
        this.annotationPageIndex = annotationPageIndex;
        this.annotationObjNum = annotationObjNum;
        this.isPlaying = isPlaying;
        this.offsetMs = offsetMs;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, a byte, an int; reordering either
     * side swaps values on restore.
     */
    protected MediaContentState(Parcel in) {
        annotationPageIndex = in.readInt();
        annotationObjNum = in.readInt();
        // Any nonzero byte means playing; writeToParcel writes only 1 or 0.
        isPlaying = in.readByte() != 0;
        offsetMs = in.readInt();
    }

    public int getAnnotationPageIndex() {
        return annotationPageIndex;
    }

    public int getAnnotationObjNum() {
        return annotationObjNum;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getOffsetMs() {
        return offsetMs;
    }

    public static final Creator<MediaContentState> CREATOR = new Creator<MediaContentState>() {
        @Override
        public MediaContentState createFromParcel(Parcel in) {
            return new MediaContentState(in);
        }

        @Override
        public MediaContentState[] newArray(int size) {
            return new MediaContentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the layout the Parcel constructor depends on.
        dest.writeInt(annotationPageIndex);
        dest.writeInt(annotationObjNum);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeInt(offsetMs);
    }
}
