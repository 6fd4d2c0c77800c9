package com.pspdfkit.ui.inspector;

import androidx.annotation.NonNull;

/**
 * Drives a {@link PropertyInspector}: inspector views use it to open and close their detail views.
 */
public interface PropertyInspectorController {

    /** Shows a detail view (for example a full colour palette) in place of the inspector rows. */
    void showDetailView(@NonNull PropertyInspectorView detailView, @NonNull String title);

    /** Returns from a detail view to the inspector rows. */
    void hideDetailView();
}
