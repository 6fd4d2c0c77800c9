/*
 * Describes where a document is read from without opening it. Each public constructor fills either
 * a file Uri or a DataProvider and leaves the other null, and adds an optional password and
 * content signature. All four fields are final. The object travels through a Parcel by writing the
 * fields in a fixed order that CREATOR reads back in the same order.
 */
package com.pspdfkit.document;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/**
 * Where a document is read from: a file Uri or a {@link DataProvider}, plus the password to open
 * it and an optional content signature.
 */
public final class DocumentSource implements Parcelable {

    @Nullable private final Uri fileUri;
    @Nullable private final DataProvider dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;

    public DocumentSource(@NonNull Uri fileUri) {
        this(fileUri, null, null);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password, @Nullable String contentSignature) {
        this(fileUri, null, password, contentSignature);
    }

    public DocumentSource(@NonNull DataProvider dataProvider) {
        this(dataProvider, null, null);
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password, @Nullable String contentSignature) {
        this(null, dataProvider, password, contentSignature);
    }

    /**
     * Shared by all constructors and by CREATOR. The public overloads pass null for the source
     * kind they don't use, so a source built in code has exactly one of fileUri and dataProvider.
     */
    private DocumentSource(@Nullable Uri fileUri, @Nullable DataProvider dataProvider,
                           @Nullable String password, @Nullable String contentSignature) {
        this.fileUri = fileUri;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * True only for Uri-based sources; a DataProvider source, where fileUri is null, gives false.
     */
    public boolean isFileSource() {
        return fileUri != null;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order Uri, DataProvider, password, content signature must match the reads in
        // createFromParcel, or the fields would be restored into the wrong slots.
        dest.writeParcelable(fileUri, flags);
        dest.writeParcelable(dataProvider, flags);
        dest.writeString(password);
        dest.writeString(contentSignature);
    }

    public static final Creator<DocumentSource> CREATOR = new Creator<DocumentSource>() {
        @Override
        public DocumentSource createFromParcel(Parcel in) {
            return new DocumentSource(
                in.readParcelable(Uri.class.getClassLoader()),
                in.readParcelable(DataProvider.class.getClassLoader()),
                in.readString(),
                in.readString());
        }

        @Override
        public DocumentSource[] newArray(int size) {
            return new DocumentSource[size];
        }
    };
}
