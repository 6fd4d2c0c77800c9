/*
 * Stores one flag, whether the style box is expanded, and carries it through a Parcel as a single
 * byte. A write of 1 or 0 is read back as true for any nonzero byte. Writing and reading must stay
 * in the same order if fields are added.
 */
package com.pspdfkit.internal.annotations.note.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

/** What the note editor shows that is not part of the annotations: whether the style box is expanded. */
public class NoteEditorState implements NoteEditorContract.State, Parcelable {

    private final boolean styleBoxExpanded;

    public NoteEditorState(boolean styleBoxExpanded) {
        this.styleBoxExpanded = styleBoxExpanded;
    }

    public boolean isStyleBoxExpanded() {
        return styleBoxExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // One byte per flag: true gives 1, false gives 0.
        dest.writeByte((byte) (styleBoxExpanded ? 1 : 0));
    }

    public static final Creator<NoteEditorState> CREATOR = new Creator<NoteEditorState>() {
        @Override
        public NoteEditorState createFromParcel(Parcel source) {
            // Any nonzero byte reads as expanded.
            return new NoteEditorState(source.readByte() != 0);
        }

        @Override
        public NoteEditorState[] newArray(int size) {
            return new NoteEditorState[size];
        }
    };
}
