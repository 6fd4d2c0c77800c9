package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;

import java.security.KeyStore;

/**
 * {@link PrivateKeySigner} implementation that has access to keys that have already been loaded
 * into memory.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public final class MemorySigner extends PrivateKeySigner {
  @NonNull private final KeyStore.PrivateKeyEntry signingKeyPair;

  /**
   * Creates {@link Signer} with given {@link KeyStore.PrivateKeyEntry} which is used to sign the
   * data.
   */
  public MemorySigner(
      @NonNull String displayName, @NonNull KeyStore.PrivateKeyEntry signingKeyPair) {
    super(displayName);

    Preconditions.requireArgumentNotNull(signingKeyPair, "signingKeyPair");
    Preconditions.requireArgumentNotNull(
        signingKeyPair.getPrivateKey(),
        "signingKeyPair.getPrivateKey",
        "signingKeyPair is missing the required private key.");
    Preconditions.requireArgumentNotNull(
        signingKeyPair.getCertificateChain(),
        "signingKeyPair.getCertificateChain()",
        "signingKeyPair is missing the required certificate chain.");
    // A non-null but empty chain is rejected as well, so a signing certificate is always present.
    if (signingKeyPair.getCertificateChain().length < 1) {
      throw new IllegalArgumentException(
          "signingKeyPair is missing the required certificate chain.");
    }

    this.signingKeyPair = signingKeyPair;
  }

  /**
   * The key is already in memory, so the password is ignored and both callbacks fire synchronously
   * on the calling thread: success first, then the loaded key.
   */
  @Override
  public void loadPrivateKey(
      @Nullable String password,
      @Nullable InteractiveSigner.LoadingFeedbackListener feedbackListener,
      @NonNull PrivateKeySigner.OnPrivateKeyLoadedCallback onPrivateKeyLoadedCallback) {
    // We already have a preloaded key pair, we can use it right away.
    if (feedbackListener != null) {
      feedbackListener.onSuccess();
    }
    onPrivateKeyLoadedCallback.onPrivateKeyLoaded(signingKeyPair);
  }
}
