package com.pspdfkit.document.sharing;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A default controller that controls the sharing of embedded files.
 *
 * @deprecated Use {@link DefaultDocumentSharingController} instead.
 */
@Deprecated
public class DefaultEmbeddedFileSharingController extends DefaultDocumentSharingController {

    /**
     * Creates a new default controller.
     *
     * @param context Context passed to the parent controller.
     */
    public DefaultEmbeddedFileSharingController(@NonNull Context context) {
        // Adds no state or behaviour of its own; every constructor only forwards to the parent, so
        // sharing works exactly as in DefaultDocumentSharingController.
        super(context);
    }

    /**
     * Creates a new default controller with the given {@link ShareTarget}.
     *
     * @param context     Context passed to the parent controller.
     * @param shareTarget The {@link ShareTarget} for this controller.
     */
    public DefaultEmbeddedFileSharingController(@NonNull Context context, @NonNull ShareTarget shareTarget) {
        // The share target is handed to the parent unchanged and is never kept or read by this
        // class.
        super(context, shareTarget);
    }

    /**
     * Creates a new default controller with the given {@link ShareAction}.
     *
     * @param context     Context passed to the parent controller.
     * @param shareAction The {@link ShareAction} for this controller.
     */
    public DefaultEmbeddedFileSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        // The share action is handed to the parent unchanged and is never kept or read by this
        // class.
        super(context, shareAction);
    }

}
