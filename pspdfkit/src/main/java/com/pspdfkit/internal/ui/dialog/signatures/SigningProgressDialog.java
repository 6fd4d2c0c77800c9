package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.listeners.SimpleTextWatcher;

/**
 * View used to show the signing progress.
 */
public class SigningProgressDialog extends FrameLayout {

  /** The default style resource. */
  public static final int DEF_STYLE_RES = R.style.PSPDFKit_SharingDialog;

  /** The default style attribute. */
  public static final int DEF_STYLE_ATTR = R.attr.pspdf__sharingDialogStyle;

  /** First state - UI before the throbber is shown */
  private View textContainer;

  /** Text input for the password. */
  private TextInputEditText passwordEditText;

  /** Active signing progress visuals. */
  private View signingThrobber;

  /** Sign button from the UI. */
  private TextView signButton;

  /**
   * Null means button clicks are ignored.
   */
  @Nullable private OnSignClickedListener listener;

  public interface OnSignClickedListener {
    /** Called when the sign button is clicked. */
    void onPasswordEntered(@NonNull String password);

    /** Called when the cancel button is clicked. */
    void onPasswordCanceled();
  }

  public SigningProgressDialog(@NonNull Context context) {
    super(context);
    init(context);
  }

  public SigningProgressDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SigningProgressDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(@NonNull Context context) {
    View root = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_list_dialog, this, true);
    textContainer = root.findViewById(R.id.pspdf__signature_text_container);
    passwordEditText = root.findViewById(R.id.pspdf__signature_password_edittext);
    // The watcher reads signButton, which is assigned below; this works only because text cannot
    // change before init returns.
    passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // A password of only whitespace counts as empty, so "   " keeps the sign button disabled,
        // but a non-empty password is passed on untrimmed.
        final boolean isPasswordEmpty = charSequence.toString().trim().length() == 0;
        signButton.setEnabled(!isPasswordEmpty);
      }
    });
    signingThrobber = root.findViewById(R.id.pspdf__signature_throbber);
    signButton = root.findViewById(R.id.pspdf__signature_sign_button);
    signButton.setOnClickListener(v -> {
      // Reports the raw field text, including any surrounding spaces.
      if (listener != null) listener.onPasswordEntered(passwordEditText.getText().toString());
    });

    root.findViewById(R.id.pspdf__signature_sign_cancel).setOnClickListener(view -> {
      if (listener != null) listener.onPasswordCanceled();
    });
  }

  public void setListener(@Nullable OnSignClickedListener listener) { this.listener = listener; }

  /**
   * Show password input dialog.
   */
  public void showPasswordDialog() {
    // Show the password dialog.
    textContainer.setVisibility(VISIBLE);
    signingThrobber.setVisibility(GONE);
    // Clears an error left from an earlier attempt when the input is shown again.
    passwordEditText.setError(null);
  }

  /**
   * Show 'Invalid password'.
   */
  public void showPasswordError() { passwordEditText.setError("Invalid password."); }

  /**
   * Show custom password error.
   *
   * @param errorToShow Shown error.
   */
  public void showError(String errorToShow) { passwordEditText.setError(errorToShow); }

  /**
   * Show throbber while the signing/validation is in progress.
   */
  public void showSignatureThrobber() {
    // Show signer status.
    signingThrobber.setVisibility(VISIBLE);
    // INVISIBLE rather than GONE keeps the text area's space, so the dialog does not change size
    // while the throbber shows.
    textContainer.setVisibility(INVISIBLE);
  }
}
