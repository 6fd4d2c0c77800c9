// Stand-in for the native PDF core: the form fields of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import java.io.IOException;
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
                            fields.add(new NativeFormField(field, provider));
                        }
                    }
                }
            }
            result.add(fields);
        }
        return result;
    }

    /** The widgets of the provider in page order, and on a page in the order of its annotation array. */
    @NonNull
    public NativeTabOrder getTabOrderForProvider(int providerIndex) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        NativeDocumentProvider provider = document.providers.get(providerIndex);
        synchronized (provider.pdf) {
            for (PDPage page : provider.pdf.getPages()) {
                try {
                    for (PDAnnotation annotation : page.getAnnotations()) {
                        COSObjectKey key = annotation.getCOSObject().getKey();
                        if (annotation instanceof PDAnnotationWidget && key != null) {
                            widgetIds.add((int) key.getNumber());
                        }
                    }
                } catch (IOException ignored) {
                    // A page whose annotations can't be read adds no widgets.
                }
            }
        }
        return new NativeTabOrder(widgetIds);
    }
}
