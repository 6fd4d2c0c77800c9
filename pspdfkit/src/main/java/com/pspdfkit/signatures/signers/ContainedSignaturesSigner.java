package com.pspdfkit.signatures.signers;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.FileUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.contents.BlankSignatureContents;
import com.pspdfkit.signatures.contents.SignatureContents;

import io.reactivex.rxjava3.core.Completable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This {@link Signer} first prepares the document with a blank signature and then lets subclasses
 * provide the {@link SignatureContents} for the prepared document.
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public abstract class ContainedSignaturesSigner extends Signer {

  @Nullable private final Context context;

  /** @param displayName The display name of the signer. */
  protected ContainedSignaturesSigner(@NonNull String displayName) {
    super(displayName);

    this.context = null;
  }

  /**
   * @param context The context.
   * @param displayName The display name of the signer.
   */
  protected ContainedSignaturesSigner(@NonNull Context context, @NonNull String displayName) {
    super(displayName);

    Preconditions.requireNotNull(context, "context");

    this.context = context;
  }

  /**
   * @param context The context.
   * @param displayName The display name of the signer.
   * @param filterSubtype Indication which electronic signature technology supported in the
   *     signature.
   */
  protected ContainedSignaturesSigner(
      @NonNull Context context,
      @NonNull String displayName,
      @NonNull FilterSubtype filterSubtype) {
    super(displayName, filterSubtype);

    Preconditions.requireNotNull(context, "context");
    this.context = context;
  }

  /**
   * Creates the {@link SignatureContents} for the required data.
   *
   * <p>The returned signature contents are embedded into the signature form field of the prepared
   * document.
   *
   * <p>Be sure not to block the thread you are called on.
   *
   * @param signerOptions options provided while signing the field
   * @param preparedDocumentFile file that is now prepared to be signed
   * @param preparedDocument document that is now prepared to be signed
   * @param signatureFormField form field that is being signed
   * @return generated signature
   */
  @NonNull
  protected abstract SignatureContents prepareSignatureContents(
      @NonNull SignerOptions signerOptions,
      @NonNull File preparedDocumentFile,
      @NonNull PdfDocument preparedDocument,
      @NonNull SignatureFormField signatureFormField);

  /**
   * Asynchronously starts the signing of the given {@link SignatureFormField} with options set via
   * {@link SignerOptions}.
   *
   * <p>There are two steps to signing:
   *
   * <p>We prepare the form field for signing. This produces a temporary prepared document. We read
   * the prepared document and call {@link
   * ContainedSignaturesSigner#prepareSignatureContents(SignerOptions, File, PdfDocument,
   * SignatureFormField)} to prepare signature one way or another.
   *
   * <p>The returned contents are embedded into the signature form field and written to the
   * destination set in the signer options.
   */
  @Override
  @NonNull
  public Completable signFormFieldAsync(@NonNull final SignerOptions signerOptions) {
    // Ensure that digital signature can be used.
    checkDigitalSignatureLicense();

    // Deferred so that the temporary file and options are created on subscription, on the IO
    // scheduler, and again on each resubscription, rather than when this method is called.
    return Completable.defer(
            () -> {
              // First step is to prepare the form field with a blank signature.
              // We do that by creating a temporary file as our destination, letting the
              // initial signing create a `preparedSignature` file and provide it to the
              // second signing.
              final Context context =
                  this.context != null
                      ? this.context
                      : ApplicationContextProvider.INSTANCE.getApplicationContext();
              final String path =
                  FileUtils.getTempFilePath(context, ".pdf_preparedSignature");
              if (path == null) {
                throw new IllegalStateException(
                    "Failed to create temporary file as a destination for document prepared for signing");
              }
              final File preparedDocumentFile = new File(path);
              // The caller's options are copied but written to the temp file, with biometric data
              // dropped and blank contents, so this first pass only reserves space for the
              // signature.
              final SignerOptions prepareSignerOptions =
                  new SignerOptions.Builder(signerOptions, new FileOutputStream(preparedDocumentFile))
                      .biometricSignatureData(null)
                      .signatureContents(new BlankSignatureContents())
                      .build();
              // Order matters: the prepared file must be fully written before it is reopened and
              // its field looked up.
              return prepareFormFieldForSigningAsync(prepareSignerOptions)
                  .andThen(
                      Completable.defer(
                          () -> {
                            // We got ourselves temporary prepared document.
                            final PdfDocument preparedDocument =
                                PdfDocumentLoader.openDocument(context, Uri.fromFile(preparedDocumentFile));
                            // Retrieve the form field to sign from the prepared document.
                            FormField form =
                                preparedDocument
                                    .getFormProvider()
                                    .getFormFieldWithFullyQualifiedName(
                                        signerOptions.signatureFormField.getFullyQualifiedName());
                            if (form == null) {
                              throw new IllegalStateException(
                                  "Can't retrieve form field to sign in prepared document.");
                            }

                            // A name match alone does not guarantee a signature field, so the type
                            // is checked before casting.
                            if (!(form instanceof SignatureFormField)) {
                              throw new IllegalStateException(
                                  "Form field to sign must be a signature field.");
                            }

                            SignatureFormField signatureFormField = (SignatureFormField) form;
                            // Obtain (derived class specific) SignatureContents
                            SignatureContents signatureContents =
                                prepareSignatureContents(
                                    signerOptions,
                                    preparedDocumentFile,
                                    preparedDocument,
                                    signatureFormField);
                            // Subclasses are annotated non-null, but a null would otherwise reach
                            // the embedding step.
                            Preconditions.requireNotNull(
                                signatureContents, "Returned SignatureContents cannot be null");

                            // The final write goes to the caller's original destination, using the
                            // field from the prepared document.
                            return embedSignatureInFormFieldAsync(
                                signatureFormField, signatureContents, signerOptions.destination);
                          }));
            })
        .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL));
  }
}
