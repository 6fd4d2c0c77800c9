/*
 * Hosts the viewer in a fragment by delegating to a PdfUiImpl that onCreate builds and onDestroy
 * tears down. onCreateView runs the implementation's onCreate and then returns whatever view
 * setPdfView last stored, so the root view must be handed over during that call or the fragment
 * gets none. Every viewer accessor goes through getImplementation, so calling one before onCreate
 * throws IllegalStateException.
 */
package com.pspdfkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.SdkInitializer;
import com.pspdfkit.internal.ui.InternalPdfUi;
import com.pspdfkit.internal.ui.PdfUiImpl;

/**
 * The viewer as a fragment, for hosts that show it inside their own activity (see
 * {@link PdfUiFragmentBuilder}).
 */
public class PdfUiFragment extends Fragment implements PdfUi, InternalPdfUi {

    @Nullable private PdfUiImpl implementation;
    @Nullable private View pdfView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK setup runs before the implementation is built; requireActivity() throws if the
        // fragment isn't attached, which it is by the time onCreate runs.
        SdkInitializer.ensureInitialized(requireContext());
        implementation = new PdfUiImpl(requireActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getImplementation().onCreate(savedInstanceState);
        return pdfView;
    }

    @Override
    public void onDestroy() {
        // Null-checked instead of using getImplementation, so onDestroy doesn't throw when the
        // implementation was never assigned.
        if (implementation != null) implementation.onDestroy();
        super.onDestroy();
    }

    @NonNull
    public PdfUiImpl getImplementation() {
        if (implementation == null) throw new IllegalStateException("The fragment is not created yet.");
        return implementation;
    }

    @Nullable
    @Override
    public Bundle getPdfParameters() {
        // Null when the fragment was created without arguments, for example not through
        // PdfUiFragmentBuilder.
        return getArguments();
    }

    /** The theme belongs to the hosting activity, so a fragment applies nothing of the configuration here. */
    @Override
    public void performApplyConfiguration(@NonNull PdfActivityConfiguration configuration) {
    }

    @Override
    public void setPdfView(@NonNull View pdfView) {
        this.pdfView = pdfView;
    }

    @NonNull
    @Override
    public DocumentCoordinator getDocumentCoordinator() {
        // The implementation itself serves as the document coordinator.
        return getImplementation();
    }

    @Nullable
    @Override
    public PdfFragment getPdfFragment() {
        return getImplementation().fragment;
    }

    @Nullable
    @Override
    public PdfDocument getDocument() {
        return getImplementation().getDocument();
    }

    @NonNull
    @Override
    public PdfActivityConfiguration getConfiguration() {
        return getImplementation().getConfiguration();
    }

    @Override
    @IntRange(from = 0)
    public int getPageIndex() {
        return getImplementation().getPageIndex();
    }

    @Override
    public void setPageIndex(@IntRange(from = 0) int pageIndex) {
        getImplementation().setPageIndex(pageIndex);
    }
}
