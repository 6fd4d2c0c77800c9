// Stand-in for the native PDF core: a document made of one or more PDF sources, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class NativeDocument {
    @NonNull final ArrayList<NativeDocumentProvider> providers;
    @NonNull private final HashMap<String, String> metadata = new HashMap<>();

    private NativeDocument(@NonNull ArrayList<NativeDocumentProvider> providers) {
        this.providers = providers;
        // The standard metadata are the text entries of the first source's Info dictionary.
        COSDictionary info = providers.get(0).pdf.getDocumentInformation().getCOSObject();
        for (COSName key : info.keySet()) {
            COSBase value = info.getDictionaryObject(key);
            if (value instanceof COSString) {
                metadata.put(key.getName(), ((COSString) value).getString());
            }
        }
    }

    /** Opens the sources in order; their pages follow one another in the document. */
    @NonNull
    public static NativeDocument open(@NonNull ArrayList<NativeDataDescriptor> sources) throws IOException {
        if (sources.isEmpty()) {
            throw new IOException("A document needs at least one source.");
        }
        ArrayList<NativeDocumentProvider> providers = new ArrayList<>(sources.size());
        try {
            for (NativeDataDescriptor source : sources) {
                providers.add(new NativeDocumentProvider(source));
            }
        } catch (IOException e) {
            for (NativeDocumentProvider provider : providers) {
                provider.pdf.close();
            }
            throw e;
        }
        return new NativeDocument(providers);
    }

    /** Returns the page at the given index across all sources, or null past the last page. */
    @Nullable
    public NativePage getPage(int pageIndex) {
        int first = 0;
        for (NativeDocumentProvider provider : providers) {
            int count = provider.pdf.getNumberOfPages();
            if (pageIndex >= first && pageIndex < first + count) {
                return new NativePage(provider, pageIndex - first);
            }
            first += count;
        }
        return null;
    }

    @NonNull
    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    @NonNull
    public ArrayList<NativeDocumentProvider> getDocumentProviders() {
        return new ArrayList<>(providers);
    }
}
