package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeDataSink;
import com.pspdfkit.internal.jni.NativeDocumentSigner;
import com.pspdfkit.internal.jni.NativeDocumentSignerCallback;
import com.pspdfkit.internal.jni.NativeDocumentSignerStatus;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.jni.NativeX509Certificate;
import com.pspdfkit.internal.signatures.NativeSignatureContentsShim;
import com.pspdfkit.internal.signatures.SignatureUtilsKt;
import com.pspdfkit.internal.utilities.OutputStreamDataSink;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.SigningFailedException;
import com.pspdfkit.signatures.SigningStatus;
import com.pspdfkit.signatures.contents.SignatureContents;
import com.pspdfkit.signatures.provider.SignatureProvider;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * The {@link Signer} class is the base class for all signer implementations used to sign a
 * {@link SignatureFormField}.
 */
@Deprecated(since = "PSPDFKit 8.9. Use com.pspdfkit.signatures.SigningManager instead.")
public abstract class Signer {

  /**
   * Required and checked in both constructors.
   */
  private final @NonNull String displayName;
  /**
   * Picks the signature format passed to the native signer in every signing method.
   */
  private final @NonNull FilterSubtype filterSubtype;

  /**
   * @param displayName Name of the signer. This will be displayed in the signature annotation.
   * @param filterSubtype subfilter subtype filter subtype used to create a CMS or CAdES signature.
   */
  protected Signer(@NonNull String displayName, @NonNull FilterSubtype filterSubtype) {
    Preconditions.requireArgumentNotNull(displayName, "displayName");

    this.displayName = displayName;
    this.filterSubtype = filterSubtype;
  }

  /**
   * @param displayName Name of the signer. This will be displayed in the signature annotation.
   */
  protected Signer(@NonNull String displayName) {
    Preconditions.requireArgumentNotNull(displayName, "displayName");

    this.displayName = displayName;
    // Used when no subtype is given.
    filterSubtype = FilterSubtype.ADOBE_PKCS7_DETACHED;
  }

  /** @return The display name of the signer. */
  public final @NonNull String getDisplayName() {
    return displayName;
  }

  /**
   * Subtype sent to the native signer before any signing or embedding.
   */
  public final @NonNull FilterSubtype getFilterSubtype() {
    return filterSubtype;
  }

  /**
   * Digitally signs a {@link SignatureFormField} using the provided signer options.
   *
   * <p>
   * Note: This assumes the {@link SignatureFormField} already exists within the PDF, and will modify
   * it's value to contain the signature bytes.
   * </p>
   *
   * <p>This does not modify the original PDF. Instead, a new signed file is created.
   * The original field is <b>not</b> modified but instead serves as a template for the new,
   * signed field. Depending on your PDF, a signature filed may have many different signed variants.
   * This method will just sign the field you provided.</p>
   */
  @WorkerThread
  public final void signFormField(@NonNull SignerOptions signerOptions) {
    // Blocking on the main thread could freeze the UI while a password is asked for or the
    // document is written.
    Modules.getThreading().ensureBackgroundThread("signFormField() may not be called from the main thread.");
    // Waits for the full async flow, including any user interaction the subclass needs before
    // calling back.
    signFormFieldAsync(signerOptions).blockingAwait();
  }

  /**
   * Digitally signs a {@link SignatureFormField} using the provided signer options.
   *
   * <p>
   * Note: This assumes the {@link SignatureFormField} already exists within the PDF, and will modify
   * it's value to contain the signature bytes.
   * </p>
   *
   * <p>This does not modify the original PDF. Instead, a new signed file is created.
   * The original field is <b>not</b> modified but instead serves as a template for the new,
   * signed field. Depending on your PDF, a signature filed may have many different signed variants.
   * This method will just sign the field you provided.</p>
   */
  public @NonNull Completable signFormFieldAsync(@NonNull SignerOptions signerOptions) {
    // Checked when called, so a missing license throws at once instead of arriving as an error on
    // the Completable.
    checkDigitalSignatureLicense();

    // The Completable finishes only when the native callback reports back; if a subclass never
    // calls onSigningParametersReady it never ends.
    return Completable.create(emitter -> {
      try {
        this.prepareSigningParameters(new OnSigningParametersReadyCallback() {

          @Override
          public void onSigningParametersReady(@NonNull SignatureProvider signatureProvider,
                                               @NonNull X509Certificate certificate) {
            // A single certificate is wrapped as a chain of one, so both paths share the chain
            // code.
            onSigningParametersReady(signatureProvider, new X509Certificate[]{certificate});
          }

          @Override
          public void onSigningParametersReady(@NonNull SignatureProvider signatureProvider,
                                               @NonNull X509Certificate[] certificateChain) {
            try {
              // Form field and destination are checked here, not at the start, because the flow
              // only needs them once parameters are ready.
              Preconditions.requireArgumentNotNull(certificateChain, "certificateChain");
              Preconditions.requireArgumentNotNull(signerOptions.signatureFormField, "signatureFormField");
              Preconditions.requireArgumentNotNull(signerOptions.destination, "destination");

              ArrayList<NativeX509Certificate> nativeChain = new ArrayList<>();
              for (X509Certificate cert : certificateChain) {
                // Certificates are converted in the given order, so the chain's first entry stays
                // first for the native signer.
                nativeChain.add(SignatureUtilsKt.certificateToNativeCertificate(cert, true));
              }
              doSignWithCerts(signatureProvider, signerOptions, nativeChain, emitter);
            } catch (Exception e) {
              // Checked so that an error after the subscriber has disposed is dropped rather than
              // sent to a closed emitter.
              if (!emitter.isDisposed()) {
                emitter.onError(new SigningFailedException(e));
              }
            }
          }

          private void doSignWithCerts(@NonNull SignatureProvider signatureProvider,
                                       @NonNull SignerOptions signerOptions,
                                       ArrayList<NativeX509Certificate> certs,
                                       CompletableEmitter emitter) {

            // A fresh native signer per call, so the subfilter and data source of one signing
            // cannot leak into another.
            final NativeDocumentSigner nativeDocumentSigner = NativeDocumentSigner.create();
            nativeDocumentSigner.setSubfilter(NativeConverters.filterSubtypeToNativeFormType(filterSubtype));

            // Supplies the signature provider, appearance, biometric data and size estimate while
            // the native signer works.
            final DocumentSignerDataSourceShim documentSignerDataSourceShim = new DocumentSignerDataSourceShim(signatureProvider,
                                                                                                               signerOptions.signatureAppearance,
                                                                                                               signerOptions.biometricSignatureData,
                                                                                                               signerOptions.estimatedSignatureSize);
            nativeDocumentSigner.setDataSource(documentSignerDataSourceShim);

            // Runs async; the result arrives through the emitter callback, not by return.
            nativeDocumentSigner.signFormElementAsync(signerOptions.signatureFormField.getInternal().getNativeFormField(),
                                                      certs,
                                                      new OutputStreamDataSink(signerOptions.destination),
                                                      NativeConverters.signatureMetadataToNativeSignatureMetadata(signerOptions.signatureMetadata),
                                                      new DocumentSignerDelegateShim(signatureProvider),
                                                      nativeDocumentSignerCallback(emitter));
          }
        });
      } catch (Exception e) {
        if (!emitter.isDisposed()) {
          emitter.onError(new SigningFailedException(e));
        }
      }
    }).subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL));
  }

  /**
   * Prepares {@link SignatureFormField} for signing using the provided signer options. After preparing
   * the field, signature contents can be embedded into it.
   *
   * <p>Note: After this method is called, you can use
   * {@link #embedSignatureInFormFieldAsync(SignatureFormField, SignatureContents, OutputStream)}
   * to embed a pre-signed signature into the prepared field.</p>
   */
  public final @NonNull Completable prepareFormFieldForSigningAsync(@NonNull SignerOptions signerOptions) {
    // Like signFormFieldAsync, the license is checked at call time, before anything is subscribed.
    checkDigitalSignatureLicense();
    Preconditions.requireNotNull(signerOptions, "Signer options may not be null.");
    // Preparing needs the contents up front, because they are handed to the native signer to size
    // the field's placeholder.
    Preconditions.requireNotNull(signerOptions.signatureContents, "Signature contents may not be null.");

    return Completable.create(emitter -> {
      final NativeDocumentSigner nativeDocumentSigner = NativeDocumentSigner.create();
      nativeDocumentSigner.setSubfilter(NativeConverters.filterSubtypeToNativeFormType(filterSubtype));

      NativeSignatureContentsShim contentsShim = new NativeSignatureContentsShim(signerOptions.signatureContents);
      // No signature provider or biometric data is given; this step only reserves space, using the
      // appearance and size estimate.
      DocumentSignerDataSourceShim estimatedSizeDataSourceShim = new DocumentSignerDataSourceShim(null, signerOptions.signatureAppearance, null, signerOptions.estimatedSignatureSize);
      nativeDocumentSigner.setDataSource(estimatedSizeDataSourceShim);
      // Writes the document with a prepared, unsigned field to the destination; embedding later
      // fills that field.
      nativeDocumentSigner.prepareFormFieldToBeSigned(signerOptions.signatureFormField.getInternal().getNativeFormField(),
                                                      contentsShim,
                                                      new OutputStreamDataSink(signerOptions.destination),
                                                      NativeConverters.signatureMetadataToNativeSignatureMetadata(signerOptions.signatureMetadata),
                                                      nativeDocumentSignerCallback(emitter));
    }).subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL));
  }

  /**
   * This method can be used to embed pre-signed signature to a document with already prepared
   * selected {@link SignatureFormField}.
   *
   * @param formField - previously prepared form field
   * @param signatureContents - signature to embed.
   * @param destination - destination file where to write document to.
   * @return completable
   */
  public final @NonNull Completable embedSignatureInFormFieldAsync(@NonNull SignatureFormField formField,
                                                                  @NonNull SignatureContents signatureContents,
                                                                  @NonNull OutputStream destination) {
    // Each step checks the license on its own, so embedding cannot skip it.
    checkDigitalSignatureLicense();
    Preconditions.requireNotNull(formField, "signatureFormField");
    Preconditions.requireNotNull(signatureContents, "contents");
    Preconditions.requireNotNull(destination, "destination");

    return Completable.create(emitter -> {
      NativeDocumentSigner documentSigner = NativeDocumentSigner.create();
      documentSigner.setSubfilter(NativeConverters.filterSubtypeToNativeFormType(filterSubtype));
      NativeSignatureContentsShim contentsShim = new NativeSignatureContentsShim(signatureContents);
      // Expects a field readied by prepareFormFieldForSigningAsync.
      documentSigner.embedSignatureContentsInFormField(formField.getInternal().getNativeFormField(),
                                                       contentsShim,
                                                       new OutputStreamDataSink(destination),
                                                       nativeDocumentSignerCallback(emitter));
    }).subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL));
  }

  /**
   * Package-private and called by each public signing entry point before any work.
   */
  void checkDigitalSignatureLicense() {
    if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
      throw new InvalidPSPDFKitLicenseException("Signing form fields requires digital signature feature in your license!");
    }
  }

  private @NonNull NativeDocumentSignerCallback nativeDocumentSignerCallback(@NonNull CompletableEmitter emitter) {
    return new NativeDocumentSignerCallback() {

      @Override
      public void complete(@NonNull NativeDocumentSignerStatus status,
                           @Nullable NativeDataSink signedDocument,
                           @Nullable String error,
                           @Nullable ArrayList<Long> negatedBytes) {
        // Any status other than SIGNED fails the Completable; the signed document and negated
        // bytes are not used here.
        if (status != NativeDocumentSignerStatus.SIGNED) {
          if (!emitter.isDisposed()) {
            emitter.onError(convertToSigningFailedException(status, error));
          }
        } else {
          if (!emitter.isDisposed()) {
            emitter.onComplete();
          }
        }
      }
    };
  }

  private @NonNull SigningFailedException convertToSigningFailedException(@NonNull NativeDocumentSignerStatus status,
                                                                          @Nullable String error) {
    // Maps by ordinal, so SigningStatus must list its values in the same order as
    // NativeDocumentSignerStatus, or errors get the wrong status.
    return new SigningFailedException(SigningStatus.values()[status.ordinal()], error);
  }

  /**
   * Used internally only. Subclasses can override to receive a callback to set the signing
   * parameters.
   */
  protected void prepareSigningParameters(@NonNull OnSigningParametersReadyCallback callback) {
  }

  /**
   * Interface to provide signing parameters based on the Signer implementation. This could be asynchronous
   * or synchronous, depending on the implementation. To keep the SDK API consistent, this interface is
   * used for all implementations to accept the ready {@link SignatureProvider} and {@link X509Certificate}.
   * <p>This can be done either by implementing this manually, or by using {@link InteractiveSigner}
   * and leveraging the built in callbacks, depending on the {@link Signer} implementation
   */
  protected interface OnSigningParametersReadyCallback {
    /**
     * When the signing parameters are ready (i.e. the PrivateKey and Certificate), this method
     * must be called to continue with signing the form field (provided in the {@code signerOptions})
     */
    void onSigningParametersReady(@NonNull SignatureProvider signatureProvider, @NonNull X509Certificate certificate);


    /**
     * When the signing parameters are ready (i.e. the PrivateKey and Certificate), this method
     * must be called to continue with signing the form field (provided in the {@code signerOptions})
     */
    void onSigningParametersReady(@NonNull SignatureProvider signatureProvider, @NonNull X509Certificate[] certificateChain);
  }
}
