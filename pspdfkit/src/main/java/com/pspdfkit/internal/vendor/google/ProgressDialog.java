package com.pspdfkit.internal.vendor.google;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Dialog with a progress bar and a message, in place of the platform's deprecated progress dialog.
 */
public class ProgressDialog extends AlertDialog {

    /** A spinning wheel beside the message. */
    public static final int STYLE_SPINNER = 0;
    /** A horizontal bar below the message. */
    public static final int STYLE_HORIZONTAL = 1;

    private int progressStyle = STYLE_SPINNER;
    private boolean indeterminate;
    @Nullable private CharSequence message;

    @Nullable private ProgressBar progressBar;
    @Nullable private TextView messageView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    /** Takes effect when the dialog is first shown. */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public void setMessage(@Nullable CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Context context = getContext();
        final int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        final boolean horizontal = progressStyle == STYLE_HORIZONTAL;

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setText(message);
        progressBar = new ProgressBar(context, null,
            horizontal ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(indeterminate);

        if (horizontal) {
            layout.addView(messageView);
            layout.addView(progressBar);
        } else {
            layout.addView(progressBar);
            messageView.setPadding(padding, 0, 0, 0);
            layout.addView(messageView);
        }
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
