/*
 * Builds a share intent for a prepared document Uri and starts it from the attached context.
 * onAttach swaps the context and onDetach clears it, so a document prepared while detached is
 * dropped without error. A ShareTarget fixes both action and receiving app; otherwise the intent
 * goes through the system chooser.
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shares the prepared copy through an Android intent: a chooser, or the app of a
 * {@link ShareTarget}.
 */
public class DefaultDocumentSharingController implements DocumentSharingController {

    private static final String MIME_TYPE_PDF = "application/pdf";

    @Nullable private Context context;
    @NonNull private final ShareAction shareAction;
    @Nullable private final ShareTarget shareTarget;

    public DefaultDocumentSharingController(@NonNull Context context) {
        this(context, ShareAction.SEND);
    }

    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        this.context = context;
        this.shareAction = shareAction;
        this.shareTarget = null;
    }

    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareTarget shareTarget) {
        this.context = context;
        // The target's action is used, so VIEW or SEND always follows the target.
        this.shareAction = shareTarget.getShareAction();
        this.shareTarget = shareTarget;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onDetach() {
        this.context = null;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onDocumentPrepared(@NonNull Uri shareUri) {
        // Read once into a local so the null check and the later calls see the same context.
        final Context context = this.context;
        if (context == null) return;
        final Intent intent;
        // VIEW carries the Uri as intent data; SEND sets only the type and passes the Uri as
        // EXTRA_STREAM.
        if (shareAction == ShareAction.VIEW) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(shareUri, MIME_TYPE_PDF);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(MIME_TYPE_PDF);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        // The grant lets the receiving app open the content Uri for reading.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (shareTarget != null) {
            // Skips the chooser; if that package has no matching activity, startActivity throws
            // ActivityNotFoundException.
            intent.setPackage(shareTarget.getPackageName());
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
