/*
 * Describes one labelled row of document information: a Type, a fixed title, a changeable value
 * and whether the row may be edited. Keyword values are normalized every time they are set,
 * including in the public constructor, and an empty value marks the row as hidden. The object is
 * Parcelable and writes and reads its four fields in matching order.
 */
package com.pspdfkit.internal.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class DocumentInfoItem implements Parcelable {
    public enum Type {
        TITLE,
        AUTHOR,
        SUBJECT,
        KEYWORDS,
        CREATOR,
        PRODUCER,
        CREATION_DATE,
        MODIFICATION_DATE,
        NUMBER_OF_PAGES,
        FILE_SIZE,
        FILE_PATH,
        SIGNING_STATUS,
        PASSWORD,
        PERMISSIONS,
        PAGE_BINDING,
        CUSTOM
    }

    private @NonNull final Type type;
    private @NonNull final String labelTitle;
    private @NonNull String labelValue;
    private final boolean isEditable;

    public DocumentInfoItem(@NonNull Type type, @NonNull String labelTitle, @NonNull String labelValue, boolean isEditable) {
        this.type = type;
        this.labelTitle = labelTitle;
        setLabelValue(labelValue);
        this.isEditable = isEditable;
    }

    public @NonNull Type getType() {
        return type;
    }

    public @NonNull String getLabelTitle() {
        return labelTitle;
    }

    public @NonNull String getLabelValue(@NonNull Context context) {
        return labelValue;
    }

    /**
     * Example for KEYWORDS: "pdf ,sdk,  docs" becomes "pdf, sdk, docs", while other types keep the
     * value unchanged. In the constructor the type is assigned before this is called, so the check
     * sees the right type.
     */
    public void setLabelValue(@NonNull String labelValue) {
        // Keywords are normalized so that each separating comma is followed by exactly one space.
        this.labelValue = (type == Type.KEYWORDS) ? labelValue.replaceAll("\\s*,\\s*", ", ") : labelValue;
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * TextUtils.isEmpty is used, so both an empty string and null count as hidden.
     */
    public boolean isHidden() {
        return TextUtils.isEmpty(labelValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.labelTitle);
        dest.writeString(this.labelValue);
        // The boolean is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isEditable ? (byte) 1 : (byte) 0);
    }

    protected DocumentInfoItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.labelTitle = in.readString();
        // The value goes straight into the field without passing through setLabelValue, and
        // keywords written by writeToParcel were already normalized when they were set.
        this.labelValue = in.readString();
        this.isEditable = in.readByte() != 0;
    }

    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel source) {
            return new DocumentInfoItem(source);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
