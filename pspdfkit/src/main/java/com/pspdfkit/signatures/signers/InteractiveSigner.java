package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface that defines optional interactions signers with UI can provide.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public interface InteractiveSigner {
  /**
   * Sets the listener for feedback while loading the private key.
   *
   * <p>Private key loading in the signer might take long, in some cases may require user
   * interaction (ask for password).
   *
   * <p>To provide user with a better experience, signer algorithm could provide real time feedback
   * about signing progress to listener set using this method.
   */
  void setLoadingFeedbackListener(@NonNull LoadingFeedbackListener loadingFeedbackListener);

  /**
   * Unlocks the internal signing key with the given password.
   *
   * <p>If loading the signing key fails due to the password being invalid (or not being provided),
   * {@link LoadingFeedbackListener#onInteractionRequired(LoadingFeedbackListener.InteractionRequiredEvent)}
   * will be called setting the {@code InteractionRequiredEvent.PASSWORD_MISSING} if password was
   * not provided or {@code InteractionRequiredEvent.PASSWORD_INVALID} if the password was invalid.
   *
   * @param password password in a form of {@link String}.
   */
  void unlockPrivateKeyWithPassword(@Nullable String password);

  /**
   * Feedback listener that allows signer to provide callback during the signing process.
   *
   * <p>It can be set using {@link
   * InteractiveSigner#setLoadingFeedbackListener(LoadingFeedbackListener)}.
   */
  interface LoadingFeedbackListener {

    /**
     * Signifies that signer encountered internal error and cannot proceed with signing.
     *
     * @param errorDescription Readable error description which can be displayed to user.
     * @param exception Exception thrown by signer or {@code null} in case no exception was thrown.
     */
    void onError(@NonNull String errorDescription, @Nullable Throwable exception);

    /**
     * Signifies that signer encountered an user interaction event that needs to be handled by the
     * listener implementation.
     *
     * @param event Signifies the kind of event that occurred.
     * @see InteractionRequiredEvent
     */
    void onInteractionRequired(InteractionRequiredEvent event);

    /**
     * Signifies that signer either finished signing or provided required interaction during the
     * signing event.
     */
    void onSuccess();

    /** Interaction types that can be provided to listener. */
    enum InteractionRequiredEvent {
      /** Password was not provided (but was required by Signer). */
      PASSWORD_MISSING,

      /** Password provided was invalid. */
      PASSWORD_INVALID
    }
  }
}
