package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.provider.PrivateKeySignatureProvider;

import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/** A {@link Signer} implementation that uses a private key and {@link X509Certificate} to sign. */
@Deprecated(since = "PSPDFKit 8.9")
public abstract class PrivateKeySigner
    extends Signer implements InteractiveSigner {

  /**
   * Null until a listener is set; loading still runs without one but reports nothing.
   */
  private @Nullable LoadingFeedbackListener loadingFeedbackListener;
  /**
   * Holds the pending request between prepareSigningParameters and a successful finishLoading,
   * while a password prompt may be shown.
   */
  private @Nullable OnSigningParametersReadyCallback onSigningParametersReadyCallback;

  /**
   * Creates a new {@link PrivateKeySigner} instance.
   *
   * @param displayName Name of the signer. This will be displayed in the signature annotation.
   */
  protected PrivateKeySigner(@NonNull String displayName) {
    super(displayName);
  }

  @Override
  public final void setLoadingFeedbackListener(@NonNull LoadingFeedbackListener listener) {
    Preconditions.requireArgumentNotNull(listener, "listener");
    this.loadingFeedbackListener = listener;
  }

  @Override
  public final void unlockPrivateKeyWithPassword(@Nullable String password) {
    // Called again after the listener asked for a password; the stored signing callback from the
    // first attempt then gets the result.
    tryLoadingPrivateKey(password);
  }

  @Override
  protected final void prepareSigningParameters(@NonNull OnSigningParametersReadyCallback callback) {
    Preconditions.requireArgumentNotNull(callback, "callback");

    // Stored before loading starts, because a cached key calls back synchronously inside
    // loadPrivateKey.
    this.onSigningParametersReadyCallback = callback;
    // The first attempt always has no password, so PKCS12 files that need one first report
    // PASSWORD_MISSING.
    tryLoadingPrivateKey(null);
  }

  private void tryLoadingPrivateKey(@Nullable String password) {
    loadPrivateKey(password, loadingFeedbackListener, privateKeyPair -> {
      Preconditions.requireArgumentNotNull(privateKeyPair, "privateKey");

      finishLoading(privateKeyPair);
    });
  }

  /**
   * Synchronized so two loads finishing at once cannot both use and then clear the same pending
   * callback.
   */
  private synchronized void finishLoading(@NonNull KeyStore.PrivateKeyEntry privateKeyPair) {
    final OnSigningParametersReadyCallback onSigningParametersReadyCallback = this.onSigningParametersReadyCallback;

    // No pending request, for example after an unlock with no signing in progress, so the loaded
    // key is not used.
    if (onSigningParametersReadyCallback == null) {
      return;
    }

    final LoadingFeedbackListener loadingFeedbackListener = this.loadingFeedbackListener;

    try {
      final PrivateKeySignatureProvider signatureProvider = new PrivateKeySignatureProvider(privateKeyPair);

      // Checked before the chain is cast, so a key with a certificate of another kind gets a clear
      // error here.
      if (!(privateKeyPair.getCertificate() instanceof X509Certificate)) {
        throw new CertificateEncodingException("The certificate inside the private key must be a X.509 certificate.");
      }

      // The cast assumes every chain entry is an X.509 certificate once the leaf is one.
      final X509Certificate[] certificates = (X509Certificate[]) privateKeyPair.getCertificateChain();
      if (certificates != null) {
        onSigningParametersReadyCallback.onSigningParametersReady(signatureProvider, certificates);
      } else {
        // If we don't have a certificate chain use the basic
        // onSigningParametersReady which only takes one certificate.
        final X509Certificate certificate = (X509Certificate) privateKeyPair.getCertificate();
        onSigningParametersReadyCallback.onSigningParametersReady(signatureProvider, certificate);
      }

      // Cleared only on success; after an encoding error the callback stays pending for a later
      // try.
      this.onSigningParametersReadyCallback = null;
    } catch (CertificateEncodingException e) {
      if (loadingFeedbackListener != null) {
        loadingFeedbackListener.onError("Error while extracting X.509 certificate from the private key.", e);
      }
    }
  }

  /**
   * Implementors need to implement this method to provide the private key and
   * associated X.509 certificate.
   */
  protected abstract void loadPrivateKey(
      @Nullable String password,
      @Nullable LoadingFeedbackListener feedbackListener,
      @NonNull OnPrivateKeyLoadedCallback onPrivateKeyLoadedCallback);

  /**
   * Called by subclasses only on success; on failure they report through the feedback listener
   * instead.
   */
  protected interface OnPrivateKeyLoadedCallback {

    /** Callback that should be called when your private key signing parameters are ready to be used.
     * The parameters should be set upon loading of your private key file is finished. */
    void onPrivateKeyLoaded(@NonNull KeyStore.PrivateKeyEntry privateKeyPair);
  }
}
