/*
 * Collects at least one document descriptor, a configuration and an activity class, then packs
 * them into an intent whose only extra is a bundle under PdfUiParam.EXTRAS. The viewer activity
 * reads that bundle back as its parameters. Without a call to configuration, a default
 * configuration built from the context is used; without activityClass, the intent targets
 * PdfActivity.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.ui.PdfUiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the intent that starts the viewer activity on documents.
 */
public final class PdfActivityIntentBuilder {
    @NonNull private final Context context;
    @NonNull private final List<DocumentDescriptor> documents;
    @NonNull private PdfActivityConfiguration configuration;
    @NonNull private Class<? extends Activity> activityClass = PdfActivity.class;

    private PdfActivityIntentBuilder(@NonNull Context context, @NonNull List<DocumentDescriptor> documents) {
        // Also reached when fromUri gets no URIs or fromDocumentDescriptor gets no descriptors,
        // since both pass their varargs through as a list.
        if (documents.isEmpty()) throw new IllegalArgumentException("The viewer needs at least one document.");
        this.context = context;
        this.documents = documents;
        this.configuration = new PdfActivityConfiguration.Builder(context).build();
    }

    @NonNull
    public static PdfActivityIntentBuilder fromUri(@NonNull Context context, @NonNull Uri... documentUris) {
        List<DocumentDescriptor> documents = new ArrayList<>();
        for (Uri uri : documentUris) documents.add(DocumentDescriptor.fromUri(uri));
        return new PdfActivityIntentBuilder(context, documents);
    }

    @NonNull
    public static PdfActivityIntentBuilder fromDocumentDescriptor(@NonNull Context context, @NonNull DocumentDescriptor... documents) {
        // Copied into a mutable list, because Arrays.asList is fixed-size and backed by the
        // caller's array.
        return new PdfActivityIntentBuilder(context, new ArrayList<>(Arrays.asList(documents)));
    }

    @NonNull
    public PdfActivityIntentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /** The activity to start: the viewer activity or a subclass of it. */
    @NonNull
    public PdfActivityIntentBuilder activityClass(@NonNull Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    @NonNull
    public Intent build() {
        Bundle parameters = new Bundle();
        // Descriptors are parcelled, so only their sources travel in the intent; a document
        // already opened in a descriptor is not carried over.
        parameters.putParcelableArrayList(PdfUiParam.DOCUMENT_DESCRIPTORS, new ArrayList<>(documents));
        // The first descriptor is always the one shown first.
        parameters.putInt(PdfUiParam.VISIBLE_DOCUMENT_DESCRIPTOR_INDEX, 0);
        parameters.putParcelable(PdfUiParam.CONFIGURATION, configuration);
        // The bundle is nested under one extra key, so the activity finds all parameters with a
        // single getBundleExtra.
        return new Intent(context, activityClass).putExtra(PdfUiParam.EXTRAS, parameters);
    }
}
