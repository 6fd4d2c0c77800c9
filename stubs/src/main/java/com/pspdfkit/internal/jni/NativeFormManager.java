// Stand-in for the native PDF core: the form fields of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import java.util.ArrayList;

public final class NativeFormManager {
    @NonNull private final NativeDocument document;

    NativeFormManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** The fields of each document provider (terminal fields only, in form order). */
    @NonNull
    public ArrayList<ArrayList<NativeFormField>> getFormFields() {
        ArrayList<ArrayList<NativeFormField>> result = new ArrayList<>();
        for (NativeDocumentProvider provider : document.providers) {
            ArrayList<NativeFormField> fields = new ArrayList<>();
            synchronized (provider.pdf) {
                PDAcroForm form = provider.pdf.getDocumentCatalog().getAcroForm();
                if (form != null) {
                    for (PDField field : form.getFieldTree()) {
                        if (!field.getWidgets().isEmpty()) {
                            fields.add(new NativeFormField(field, provider.pdf));
                        }
                    }
                }
            }
            result.add(fields);
        }
        return result;
    }

    /** No widget order is kept here: the list is empty, and callers fall back to their own order. */
    @NonNull
    public NativeTabOrder getTabOrderForProvider(int providerIndex) {
        return new NativeTabOrder(new ArrayList<>());
    }
}
