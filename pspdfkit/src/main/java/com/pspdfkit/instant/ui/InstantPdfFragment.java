package com.pspdfkit.instant.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.internal.views.annotations.InstantAnnotationViewsFactoryImpl;
import com.pspdfkit.ui.PdfFragment;

/**
 * A {@link PdfFragment} showing an Instant document; image stamps backed by server assets show
 * their loading state until the asset is there.
 */
public class InstantPdfFragment extends PdfFragment {

    /** A fragment showing the open Instant document with the configuration. */
    @NonNull
    public static InstantPdfFragment newInstance(@NonNull InstantPdfDocument document, @NonNull PdfConfiguration configuration) {
        return withDocument(new InstantPdfFragment(), document, configuration);
    }

    /** Image stamps get views that show the loading state of their asset. */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getInternal().getViewCoordinator().setAnnotationViewsFactory(
                new InstantAnnotationViewsFactoryImpl(requireContext(), this, getConfiguration()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** The Instant document shown, or null while none is loaded. */
    @Nullable
    public InstantPdfDocument getInstantDocument() {
        return getDocument() instanceof InstantPdfDocument ? (InstantPdfDocument) getDocument() : null;
    }
}
