/*
 * Holds one titled section of document information, made of a fixed Type, an icon resource and a
 * list of DocumentInfoItem rows, and makes it Parcelable so it can travel in a Bundle. Title, icon
 * and items can be replaced after construction, but the type cannot. Parceling writes type, title,
 * icon id and items in that order, and the Parcel constructor reads them back in the same order.
 */
package com.pspdfkit.internal.ui.documentinfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class DocumentInfoGroup implements Parcelable {
    public enum Type {
        CONTENT, CHANGES, SIZE
    }

    private @NonNull final Type type;

    private @NonNull String title;
    private @DrawableRes int iconResourceId;
    /**
     * The list is stored by reference and not copied, so the list passed in and the one returned
     * by getItems are shared with this group.
     */
    private @NonNull List<DocumentInfoItem> items;

    public DocumentInfoGroup(@NonNull Type type,
                             @NonNull String title,
                             @DrawableRes int iconResourceId,
                             @NonNull List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.items = items;
    }

    public @NonNull Type getType() {
        return type;
    }

    public @NonNull String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public @DrawableRes int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(@DrawableRes int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public @NonNull List<DocumentInfoItem> getItems() {
        return items;
    }

    public void setItems(@NonNull List<DocumentInfoItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written by ordinal, with -1 meaning no type, and the reading constructor
        // maps it back through Type.values(), so writer and reader need the same constant order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.title);
        dest.writeInt(this.iconResourceId);
        dest.writeList(this.items);
    }

    protected DocumentInfoGroup(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.title = in.readString();
        this.iconResourceId = in.readInt();
        // readList fills a fresh ArrayList, and the DocumentInfoItem class loader lets each
        // element be rebuilt through that class's CREATOR.
        this.items = new ArrayList<>();
        in.readList(this.items, DocumentInfoItem.class.getClassLoader());
    }

    public static final Creator<DocumentInfoGroup> CREATOR = new Creator<DocumentInfoGroup>() {
        @Override
        public DocumentInfoGroup createFromParcel(Parcel source) {
            return new DocumentInfoGroup(source);
        }

        @Override
        public DocumentInfoGroup[] newArray(int size) {
            return new DocumentInfoGroup[size];
        }
    };
}
