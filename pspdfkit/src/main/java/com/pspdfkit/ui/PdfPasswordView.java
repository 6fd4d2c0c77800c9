/*
 * Builds a vertical, centered layout holding a single-line password field, and reports the typed
 * text to one registered listener when the keyboard's editor action fires. The listener is the
 * only state shared between setup and submission, and the editor callback reads it and the field
 * anew each time, so it may be set or replaced at any point.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Asks for the password of a protected document.
 */
public class PdfPasswordView extends LinearLayout {

    /** Told when the user submits a password. */
    public interface OnPasswordSubmitListener {
        void onPasswordSubmit(@NonNull PdfPasswordView view, @NonNull String password);
    }

    @NonNull private final EditText passwordField;
    @Nullable private OnPasswordSubmitListener onPasswordSubmitListener;

    public PdfPasswordView(@NonNull Context context) {
        this(context, null);
    }

    public PdfPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        passwordField = new EditText(context);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setSingleLine(true);
        // Any editor action submits, not only Done; returning false when no listener is set lets
        // the text field apply its default handling of the action instead.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (onPasswordSubmitListener == null) return false;
            onPasswordSubmitListener.onPasswordSubmit(this, passwordField.getText().toString());
            return true;
        });
        addView(passwordField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPasswordSubmitListener(@Nullable OnPasswordSubmitListener listener) {
        this.onPasswordSubmitListener = listener;
    }
}
