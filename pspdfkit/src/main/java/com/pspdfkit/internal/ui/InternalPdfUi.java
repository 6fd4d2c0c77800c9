/*
 * Declares what a PDF viewer host must supply: its fragment manager, a parameters bundle that may
 * be null, hooks to apply an activity configuration and to set the PDF view, and an immersive-mode
 * callback that does nothing unless overridden.
 */
package com.pspdfkit.internal.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

public interface InternalPdfUi {

    @NonNull
    FragmentManager getFragmentManager();

    @Nullable
    Bundle getPdfParameters();

    void performApplyConfiguration(@NonNull PdfActivityConfiguration configuration);

    void setPdfView(@NonNull View pdfView);

    /** Called when the viewer enters (true) or leaves (false) immersive mode. */
    default void onImmersiveModeChanged(boolean enabled) {}
}
