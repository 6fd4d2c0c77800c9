/*
 * Pairs a list of document sources with the document opened from them. The document starts out
 * null unless the descriptor is built from an already open document, and it can be set later. The
 * factories built from sources or a URI copy the list and reject an empty one, so later changes to
 * the caller's list don't reach the descriptor. Parcelling writes only the sources, so a
 * descriptor read back from a parcel always has a null document; whoever holds it must open the
 * document again and store it through setDocument.
 */
package com.pspdfkit.ui;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a document the viewer shows: its sources and, once loaded, the document itself.
 */
public final class DocumentDescriptor implements Parcelable {

    /**
     * The sources the descriptor was built with; getDocumentSources hands out this list itself,
     * not a copy.
     */
    @NonNull private final List<DocumentSource> documentSources;
    /**
     * Null until a document is opened from the sources and set; never written to a parcel.
     */
    @Nullable private PdfDocument document;

    private DocumentDescriptor(@NonNull List<DocumentSource> documentSources, @Nullable PdfDocument document) {
        this.documentSources = documentSources;
        this.document = document;
    }

    @NonNull
    public static DocumentDescriptor fromUri(@NonNull Uri uri) {
        return fromUri(uri, null);
    }

    @NonNull
    public static DocumentDescriptor fromUri(@NonNull Uri uri, @Nullable String password) {
        // Wraps the URI as the one source, passing the password (null from the one-argument
        // overload) and a null third argument.
        return fromDocumentSources(Collections.singletonList(new DocumentSource(uri, password, null)));
    }

    @NonNull
    public static DocumentDescriptor fromDocumentSources(@NonNull List<DocumentSource> documentSources) {
        // A descriptor must hold at least one source, so an empty list fails here with
        // IllegalArgumentException before the descriptor exists.
        if (documentSources.isEmpty()) throw new IllegalArgumentException("A document needs at least one source.");
        return new DocumentDescriptor(new ArrayList<>(documentSources), null);
    }

    /** Describes a document that is already open. */
    @NonNull
    public static DocumentDescriptor fromDocument(@NonNull PdfDocument document) {
        // Keeps its own copy of the open document's sources, so parcelling this descriptor still
        // yields sources to reopen the document from.
        return new DocumentDescriptor(new ArrayList<>(document.getDocumentSources()), document);
    }

    @NonNull
    public List<DocumentSource> getDocumentSources() {
        return documentSources;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    public void setDocument(@Nullable PdfDocument document) {
        this.document = document;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the sources are written: the document is opened anew from them. */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedList(documentSources);
    }

    public static final Creator<DocumentDescriptor> CREATOR = new Creator<DocumentDescriptor>() {
        @Override
        public DocumentDescriptor createFromParcel(Parcel in) {
            // Reads back the typed list that writeToParcel wrote, in the same order, and leaves
            // the document null.
            return new DocumentDescriptor(in.createTypedArrayList(DocumentSource.CREATOR), null);
        }

        @Override
        public DocumentDescriptor[] newArray(int size) {
            return new DocumentDescriptor[size];
        }
    };
}
