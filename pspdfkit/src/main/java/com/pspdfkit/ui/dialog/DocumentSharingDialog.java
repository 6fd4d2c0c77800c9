/*
 * Shows, finds again and closes the sharing dialog through one fragment tag, so at most one
 * sharing dialog, default or custom, is tracked per fragment manager. show writes the
 * configuration into the dialog's arguments and sets the listener before adding it, and restore
 * rebinds the listener after recreation. The default dialog offers a file name field and two
 * checkboxes, and its confirm button turns them into SharingOptions handed to accept.
 */
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;

import java.util.Collections;

/**
 * The default dialog for sharing a copy: its file name, whether annotations are kept, and whether
 * only the current page or the whole document is shared. Also shows, restores and hides sharing
 * dialogs.
 */
public class DocumentSharingDialog extends BaseDocumentSharingDialog {

    /**
     * Custom dialogs are shown under this tag too, so restore, hide and isVisible find them.
     */
    private static final String FRAGMENT_TAG = DocumentSharingDialog.class.getName() + ".FRAGMENT_TAG";

    /** Receives the result of a sharing dialog. */
    public interface SharingDialogListener {
        void onAccept(@NonNull SharingOptions sharingOptions);

        void onDismiss();
    }

    /**
     * Shows {@code dialog}, or the default dialog when it is null, unless a sharing dialog is shown
     * already.
     */
    public static void show(@Nullable BaseDocumentSharingDialog dialog, @NonNull FragmentManager fragmentManager,
                            @NonNull DocumentSharingDialogConfiguration configuration, @NonNull SharingDialogListener listener) {
        // If a fragment already sits under the tag, the call is ignored together with its dialog
        // and listener.
        if (isVisible(fragmentManager)) {
            return;
        }
        final BaseDocumentSharingDialog sharingDialog = dialog != null ? dialog : new DocumentSharingDialog();
        // The configuration must be in the arguments before show, since onCreateDialog reads it
        // from there.
        sharingDialog.setConfiguration(configuration);
        sharingDialog.setListener(listener);
        sharingDialog.show(fragmentManager, FRAGMENT_TAG);
    }

    /** Binds a new listener to a sharing dialog that survived recreation. */
    public static void restore(@NonNull FragmentManager fragmentManager, @NonNull SharingDialogListener listener) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BaseDocumentSharingDialog) {
            ((BaseDocumentSharingDialog) fragment).setListener(listener);
        }
    }

    public static void hide(@NonNull FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // A dismiss through hide ends in onDismiss, which reports onDismiss to a listener that is
        // still set.
        if (fragment instanceof BaseDocumentSharingDialog) {
            ((BaseDocumentSharingDialog) fragment).dismiss();
        }
    }

    public static boolean isVisible(@NonNull FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        final EditText documentName = new EditText(context);
        documentName.setSingleLine();
        documentName.setText(getInitialDocumentName());
        final CheckBox annotations = new CheckBox(context);
        annotations.setText(R.string.pspdf__annotations);
        annotations.setChecked(true);
        final CheckBox currentPageOnly = new CheckBox(context);
        currentPageOnly.setText(getString(R.string.pspdf__page_with_number, getCurrentPage() + 1));
        // Starts checked unless the configuration selects all pages, so the configuration's
        // default of false starts with only the current page.
        currentPageOnly.setChecked(!isInitialPagesSpinnerAllPages());
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(documentName);
        layout.addView(annotations);
        layout.addView(currentPageOnly);

        // Unchecked annotations become DELETE mode. Only the current page gives a one-element
        // range list (current page, 1); otherwise the list is empty. The name is trimmed, so "
        // report.pdf " becomes "report.pdf" and a blank field gives an empty name.
        return new AlertDialog.Builder(context)
            .setTitle(getDialogTitle())
            .setView(layout)
            .setNegativeButton(R.string.pspdf__cancel, null)
            .setPositiveButton(getPositiveButtonText(), (d, which) -> accept(new SharingOptions(
                annotations.isChecked() ? PdfProcessorTask.AnnotationProcessingMode.KEEP : PdfProcessorTask.AnnotationProcessingMode.DELETE,
                currentPageOnly.isChecked() ? Collections.singletonList(new Range(getCurrentPage(), 1)) : Collections.emptyList(),
                documentName.getText().toString().trim())))
            .create();
    }
}
