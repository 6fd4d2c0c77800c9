package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands a prepared copy of a document to other apps. The controller is attached to a context
 * while it is in use (and detached, for example, while an activity is recreated).
 */
public interface DocumentSharingController {

    void onAttach(@NonNull Context context);

    void onDetach();

    /** The attached context, or null while detached. */
    @Nullable
    Context getContext();

    /** Called once the copy to share is ready at {@code shareUri}. */
    void onDocumentPrepared(@NonNull Uri shareUri);
}
