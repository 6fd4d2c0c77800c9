/*
 * Turns document actions into UI operations on the viewer that owns this resolver. onExecuteAction
 * dispatches by action type: named actions open the print or save-as dialog or toggle the outline
 * or search view. Embedded go-to actions look up a file inside the current document
 * asynchronously. A found file is prepared for sharing on a high-priority IO scheduler and then
 * opened in a new viewer activity that copies the current configuration but starts at the action's
 * page. A true result means the action was handled or its asynchronous work was started; false
 * means it was not handled here.
 */
package com.pspdfkit.internal.ui;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;


/**
 * Handler for executing actions of PDF documents.
 */
public final class PdfActivityActionResolver implements DocumentActionListener {

    private static final String LOG_TAG = "PSPDFKit.ActionResolver";

    @NonNull
    private final PdfUiImpl activity;

    /**
     * Create an instance.
     */
    public PdfActivityActionResolver(@NonNull PdfUiImpl activity) {
        this.activity = activity;
    }

    @Override
    public boolean onExecuteAction(@NonNull Action action) {
        // Only NAMED and GOTO_EMBEDDED types are handled; every other type returns false.
        switch (action.getType()) {
            case NAMED:
                return executeNamedAction((NamedAction) action);
            case GOTO_EMBEDDED:
                return executeGoToEmbedded((GoToEmbeddedAction) action);
            default:
                return false;
        }
    }

    private boolean executeNamedAction(@NonNull NamedAction action) {
        switch (action.getNamedActionType()) {
            case PRINT:
                activity.showPrintDialog();
                return true;
            case OUTLINE:
                activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
                return true;
            case FIND:
            // FIND and SEARCH both toggle the same search view.
            case SEARCH:
                activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
                return true;
            case SAVEAS:
                activity.showSaveAsDialog();
                return true;
            default:
                return false;
        }
    }

    private boolean executeGoToEmbedded(@NonNull GoToEmbeddedAction action) {
        // Only embedded go-to actions that ask for a new window are handled; others return false.
        if (!action.isNewWindow()) {
            return false;
        }
        PdfFragment fragment = activity.fragment;
        // Needs a non-empty path and a fragment with a loaded document; a null or empty value
        // returns false before any lookup starts.
        if (TextUtils.isEmpty(action.getPdfPath()) || fragment == null || fragment.getDocument() == null) {
            return false;
        }
        fragment.getDocument().getEmbeddedFilesProvider()
            .getEmbeddedFileWithFileNameAsync(action.getPdfPath(), true)
            .subscribe(embeddedFile -> openEmbeddedFile(embeddedFile, action.getPageIndex()),
                throwable -> PdfLog.e(LOG_TAG, throwable, "Could not find embedded file."));
        // Returns true as soon as the lookup is subscribed, even though the file may later not be
        // found; that failure is only logged.
        return true;
    }

    private void openEmbeddedFile(@NonNull EmbeddedFile fileToOpen, @IntRange(from = 0) int pageIndex) {
        Activity hostingActivity = activity.getHostingActivity();
        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(hostingActivity, fileToOpen)
            .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH))
            .subscribe(uri -> {
                // Copies the current configuration and overrides only the start page, so page
                // index 3 opens the embedded PDF at its fourth page.
                PdfActivityConfiguration newConfiguration = new PdfActivityConfiguration.Builder(activity.getConfiguration())
                    .page(pageIndex)
                    .build();
                PdfActivityIntentBuilder builder = PdfActivityIntentBuilder
                    .fromUri(hostingActivity, uri)
                    .configuration(newConfiguration);
                // When the host is a PdfActivity or a subclass of it, the new intent targets that
                // same class.
                if (hostingActivity instanceof PdfActivity) {
                    builder.activityClass(((PdfActivity) hostingActivity).getClass());
                }
                hostingActivity.startActivity(builder.build());
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Could not open embedded file."));
    }
}
