/*
 * Shows, finds again and closes the print dialog through one fragment tag, so a fragment manager
 * tracks at most one print dialog under it, whether default or custom. show fills the dialog's
 * arguments and listener before adding it, and restore rebinds a listener after recreation, since
 * the listener is not kept in the arguments. The default dialog builds two checkboxes from those
 * arguments and turns them into PrintOptions when the print button is pressed.
 */
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.printing.PrintOptions;

import java.util.Collections;

/**
 * The default dialog for print options: whether annotations are printed, and whether only the
 * current page or the whole document is printed. Also shows, restores and hides print dialogs.
 */
public class DocumentPrintDialog extends BaseDocumentPrintDialog {

    /**
     * Custom dialogs are shown under this same tag, so every static method here finds them too.
     */
    private static final String FRAGMENT_TAG = DocumentPrintDialog.class.getName() + ".FRAGMENT_TAG";

    /** Receives the result of a print dialog. */
    public interface PrintDialogListener {
        void onAccept(@NonNull PrintOptions options);

        void onDismiss();
    }

    /**
     * Shows {@code dialog}, or the default dialog when it is null, unless a print dialog is shown
     * already.
     */
    public static void show(@Nullable BaseDocumentPrintDialog dialog, @NonNull Context context, @NonNull FragmentManager fragmentManager,
                            @IntRange(from = 0) int currentPage, @IntRange(from = 0) int pageCount, @NonNull String documentName,
                            @NonNull PrintDialogListener listener) {
        // Only the presence of a fragment under the tag is checked; a call while one exists drops
        // the given dialog and listener.
        if (isVisible(fragmentManager)) {
            return;
        }
        final BaseDocumentPrintDialog printDialog = dialog != null ? dialog : new DocumentPrintDialog();
        // Arguments and listener are set before show, because onCreateDialog reads the arguments.
        printDialog.setPrintArguments(currentPage, pageCount, documentName);
        printDialog.setListener(listener);
        printDialog.show(fragmentManager, FRAGMENT_TAG);
    }

    /** Binds a new listener to a print dialog that survived recreation. */
    public static void restore(@NonNull FragmentManager fragmentManager, @NonNull PrintDialogListener listener) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // instanceof is false for null, so nothing happens when no dialog is found.
        if (fragment instanceof BaseDocumentPrintDialog) {
            ((BaseDocumentPrintDialog) fragment).setListener(listener);
        }
    }

    public static void hide(@NonNull FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BaseDocumentPrintDialog) {
            ((BaseDocumentPrintDialog) fragment).dismiss();
        }
    }

    public static boolean isVisible(@NonNull FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        final CheckBox annotations = new CheckBox(context);
        annotations.setText(R.string.pspdf__annotations);
        annotations.setChecked(true);
        final CheckBox currentPageOnly = new CheckBox(context);
        // The page index is zero-based and the label one-based: index 4 is shown as page 5.
        currentPageOnly.setText(getString(R.string.pspdf__page_with_number, getCurrentPage() + 1));
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels and truncates; a density of 2.0 gives 32.
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(annotations);
        layout.addView(currentPageOnly);

        // Cancel has no handler and only closes the dialog, which then reaches onDismiss. Print
        // builds a single range: with the checkbox on, it starts at the current page with 1 as
        // second argument; otherwise it starts at 0 with the page count, e.g. Range(0, 10) for 10
        // pages.
        return new AlertDialog.Builder(context)
            .setTitle(getDocumentName())
            .setView(layout)
            .setNegativeButton(R.string.pspdf__cancel, null)
            .setPositiveButton(R.string.pspdf__print, (d, which) -> accept(new PrintOptions(annotations.isChecked(),
                Collections.singletonList(currentPageOnly.isChecked() ? new Range(getCurrentPage(), 1) : new Range(0, getPageCount())))))
            .create();
    }
}
