// Stand-in for the native PDF core: a document's Info dictionary (read and written with PDFBox) and its XMP records (kept in memory).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import java.util.ArrayList;

public final class NativeDocumentMetadata {
    @NonNull private final NativeDocument document;

    private NativeDocumentMetadata(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeDocumentMetadata create(@NonNull NativeDocument document) {
        return new NativeDocumentMetadata(document);
    }

    @NonNull
    public ArrayList<String> getTopLevelKeysFromPDF(int providerIndex) {
        ArrayList<String> keys = new ArrayList<>();
        for (COSName key : info(providerIndex).keySet()) {
            keys.add(key.getName());
        }
        return keys;
    }

    @Nullable
    public NativePDFObject getFromPDF(@NonNull String key, int providerIndex) {
        return NativePDFObject.fromCos(info(providerIndex).getDictionaryObject(key));
    }

    /** A null value removes the entry. */
    public void setInPDF(@NonNull String key, @Nullable NativePDFObject value, int providerIndex) {
        info(providerIndex).setItem(key, NativePDFObject.toCos(value));
    }

    @Nullable
    public NativeXMPMetadataRecord getFromXMP(@NonNull String key, @NonNull String namespace, int providerIndex) {
        return document.providers.get(providerIndex).xmp.get(namespace + ' ' + key);
    }

    public void setInXMP(@NonNull String key, @NonNull NativeXMPMetadataRecord record, @NonNull String namespace,
            @NonNull String namespacePrefix, int providerIndex) {
        document.providers.get(providerIndex).xmp.put(namespace + ' ' + key, record);
    }

    @NonNull
    private COSDictionary info(int providerIndex) {
        return document.providers.get(providerIndex).pdf.getDocumentInformation().getCOSObject();
    }
}
