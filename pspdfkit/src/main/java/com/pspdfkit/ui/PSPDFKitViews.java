package com.pspdfkit.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

/**
 * The views of the viewer's user interface around the document.
 */
public interface PSPDFKitViews {

    /** The kinds of views. */
    enum Type {
        VIEW_THUMBNAIL_BAR, VIEW_OUTLINE, VIEW_SEARCH, VIEW_READER
    }

    /** A view of the user interface that shows something of the document. */
    interface PSPDFView {
        @NonNull
        Type getPSPDFViewType();

        void show();

        void hide();

        boolean isDisplayed();

        void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration);

        void clearDocument();

        @NonNull
        DocumentListener getDocumentListener();

        void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);

        void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);
    }

    /** Shows the view of the type if it is hidden, hides it if it is shown. */
    void toggleView(@NonNull Type type);

    @Nullable
    FloatingActionButton getMainPageCreateTextBlockButton();

    @Nullable
    FloatingActionButton getSecondPageCreateTextBlockButton();

    @Nullable
    View getCreateTextBlockButtonsContainer();
}
