/*
 * Collects document descriptors, a configuration and a fragment class; build() then creates the
 * fragment by reflection and stores all inputs in its argument bundle under the PdfUiParam keys.
 * The configuration starts as the default built from the context and can be replaced at any time
 * before build(); for an image, build() passes it through the image-document adjustment instead of
 * storing it as given. The constructor rejects an empty document list, so fromUri with no URIs
 * throws IllegalArgumentException.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.ImageDocumentLoader;
import com.pspdfkit.internal.ui.PdfUiParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the viewer fragment for documents.
 */
public final class PdfUiFragmentBuilder {
    @NonNull private final List<DocumentDescriptor> documents;
    private final boolean imageDocument;
    @NonNull private PdfActivityConfiguration configuration;
    /**
     * A replacement class must be instantiable through a no-argument constructor, which build()
     * requires.
     */
    @NonNull private Class<? extends PdfUiFragment> fragmentClass = PdfUiFragment.class;

    private PdfUiFragmentBuilder(@NonNull Context context, @NonNull List<DocumentDescriptor> documents, boolean imageDocument) {
        if (documents.isEmpty()) throw new IllegalArgumentException("The viewer needs at least one document.");
        this.documents = documents;
        this.imageDocument = imageDocument;
        this.configuration = new PdfActivityConfiguration.Builder(context).build();
    }

    @NonNull
    public static PdfUiFragmentBuilder fromUri(@NonNull Context context, @NonNull Uri... documentUris) {
        List<DocumentDescriptor> documents = new ArrayList<>();
        for (Uri uri : documentUris) documents.add(DocumentDescriptor.fromUri(uri));
        return new PdfUiFragmentBuilder(context, documents, false);
    }

    /** An image shown as a one-page document, with the configuration adjusted for images. */
    @NonNull
    public static PdfUiFragmentBuilder fromImageUri(@NonNull Context context, @NonNull Uri imageUri) {
        List<DocumentDescriptor> documents = new ArrayList<>();
        documents.add(DocumentDescriptor.fromUri(imageUri));
        return new PdfUiFragmentBuilder(context, documents, true);
    }

    @NonNull
    public PdfUiFragmentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    @NonNull
    public PdfUiFragmentBuilder fragmentClass(@NonNull Class<? extends PdfUiFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    @NonNull
    public PdfUiFragment build() {
        PdfUiFragment fragment;
        try {
            // Android recreates fragments through the no-argument constructor, which is why every
            // input goes into the arguments bundle; a missing or inaccessible constructor becomes
            // IllegalStateException.
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + fragmentClass.getName() + ": it needs a public constructor without arguments.", e);
        }
        Bundle parameters = new Bundle();
        // Copied into an ArrayList as the bundle requires; the visible index is always 0, so the
        // first URI given to fromUri is shown first.
        parameters.putParcelableArrayList(PdfUiParam.DOCUMENT_DESCRIPTORS, new ArrayList<>(documents));
        parameters.putInt(PdfUiParam.VISIBLE_DOCUMENT_DESCRIPTOR_INDEX, 0);
        parameters.putParcelable(PdfUiParam.CONFIGURATION,
            imageDocument ? ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(configuration) : configuration);
        fragment.setArguments(parameters);
        return fragment;
    }
}
