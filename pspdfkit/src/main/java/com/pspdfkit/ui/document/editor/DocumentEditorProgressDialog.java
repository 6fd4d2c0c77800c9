package com.pspdfkit.ui.document.editor;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;

import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A modal dialog shown while a document operation runs. It shows a spinner with a message and,
 * if the operation fails, an error message with a button that closes it.
 */
public class DocumentEditorProgressDialog {

    @Nullable private AlertDialog dialog;

    /**
     * Shows a spinner with the given message; a dialog shown before is replaced.
     */
    @UiThread
    public void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int messageRes) {
        dismiss();
        final int padding = ViewUtils.dpToPx(context, 24);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);
        final TextView message = new TextView(context);
        message.setText(LocalizationUtils.getString(context, messageRes));
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);
        dialog = new AlertDialog.Builder(context).setView(content).setCancelable(false).show();
    }

    /**
     * Replaces whatever the dialog shows by the given error message, with a button that closes it.
     */
    @UiThread
    public void showErrorDialog(@NonNull Context context, @StringRes int messageRes) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setMessage(LocalizationUtils.getString(context, messageRes))
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .show();
    }

    /** Closes the dialog if it is shown. */
    @UiThread
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
