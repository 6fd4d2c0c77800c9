package com.pspdfkit.ui.signatures;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureUtilsKt;
import com.pspdfkit.internal.ui.dialog.signatures.SigningProgressDialog;
import com.pspdfkit.internal.utilities.FileUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.listeners.DocumentSigningListener;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.SignatureAppearance;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.SignatureMetadata;
import com.pspdfkit.signatures.signers.InteractiveSigner;
import com.pspdfkit.signatures.signers.Signer;
import com.pspdfkit.signatures.signers.SignerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DialogFragment that asynchronously signs a document with the given
 * signing algorithm. The signed PDF document is not saved in a location
 * given to the {@link #show(FragmentManager, Options, DocumentSigningListener)}
 * method but rather created in a temporary location, and its URI
 * is returned.
 *
 * Along the signing process, it will also verify with the supplied signer
 * that the user is able to sign with this signer.
 * If the user is unable to sign with the chosen signing algorithm dialogs
 * will be shown that will allow the user to configure its signer
 * for signing to work as intended.
 *
 * In the {@link Options} the signing algorithm must have been registered via
 * the {@link SignatureManager#addSigner(String, Signer)} method.
 *
 * To use this dialog you must:
 * <ol>
 * <li>Add the {@link DocumentSigningListener},</li>
 * <li>Inject the {@link PdfDocument},</li>
 * <li>Start the signing process by calling {@link #show(FragmentManager, Options, DocumentSigningListener)}.</li>
 * </ol>
 **/
@Deprecated(since = "PSPDFKit 8.9 - Use the new signing API in " +
		"SigningManager instead.")
public class SignatureSignerDialog extends DialogFragment {

	private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog" +
			".SignatureSignerDialog.FRAGMENT_TAG";

	private static final String PARAM_FORMFIELD = "PSPDFKit.FormField";
	private static final String PARAM_SIGNER_IDENTIFIER = "PSPDFKit.SignerIdentifier";
	private static final String PARAM_BIOMETRIC_SIGNATURE_DATA = "PSPDFKit.BiometricSignatureData";
	private static final String PARAM_SIGNATURE_APPEARANCE = "PSPDFKit.SignatureAppearance";
	private static final String PARAM_SIGNATURE_METADATA = "PSPDFKit.SignatureMetadata";
	private static final String PARAM_SAVE_BEFORE_SIGNING = "PSPDFKit.SaveDocumentBeforeSigning";

	@NonNull
	private ParceledAnnotation parceledAnnotation;

	@Nullable
	private SignatureFormField field;
	@Nullable
	private InternalPdfDocument document;
	@Nullable
	private DocumentSigningListener listener;
	@Nullable
	private Signer signer;
	@Nullable
	private BiometricSignatureData biometricSignatureData;
	@Nullable
	private SignatureAppearance signatureAppearance;
	@Nullable
	private SignatureMetadata signatureMetadata;
	private boolean saveDocumentBeforeSigning;

	private SigningProgressDialog signingProgressDialog;

	private boolean shouldCallDismissListener = false;
	@Nullable private Disposable signingSubscription = null;
	private boolean signingFinished = false;

	/**
	 * Shows the signature dialog.
	 *
	 * @param fragmentManager The fragment manager that should be used to add this dialog
	 *                        to the view hierarchy.
	 */
	public static void show(@NonNull FragmentManager fragmentManager, @NonNull Options options,
							@Nullable DocumentSigningListener listener) {
		// Reusing an existing fragment keeps a signing run that is already active from being
		// started twice. Options and the listener passed in that case are ignored.
		SignatureSignerDialog dialog = (SignatureSignerDialog) fragmentManager
				.findFragmentByTag(FRAGMENT_TAG);

		if (dialog == null) {
			dialog = new SignatureSignerDialog();
			Bundle arguments = new Bundle();
			// Only the widget annotation is parcelled. The form field itself is rebuilt from it
			// against the injected document in initiateSigning.
			arguments.putParcelable(PARAM_FORMFIELD, new ParceledAnnotation(options.formField.getFormElement().getAnnotation()));
			arguments.putString(PARAM_SIGNER_IDENTIFIER, options.signerIdentifier);
			arguments.putParcelable(PARAM_BIOMETRIC_SIGNATURE_DATA, options.biometricSignatureData);
			arguments.putParcelable(PARAM_SIGNATURE_APPEARANCE, options.signatureAppearance);
			arguments.putParcelable(PARAM_SIGNATURE_METADATA, options.signatureMetadata);
			arguments.putBoolean(PARAM_SAVE_BEFORE_SIGNING, options.saveDocumentBeforeSigning);
			dialog.setArguments(arguments);
			dialog.setDocumentSigningListener(listener);
			// The document is not parcelable, so it lives only in this instance. After process
			// death, restore() must supply it again.
			dialog.injectDocument(((InternalPdfDocument) options.document));
		}
		if (!dialog.isAdded()) {
			dialog.show(fragmentManager, FRAGMENT_TAG);
		}
	}

	/**
	 * Restores an existing signature fragment by injecting the document again.
	 *
	 * @param fragmentManager The fragment manager that should be used to find an existing dialog.
	 */
	public static void restore(@NonNull FragmentManager fragmentManager, @NonNull PdfDocument document) {
		final SignatureSignerDialog dialog = (SignatureSignerDialog) fragmentManager
				.findFragmentByTag(FRAGMENT_TAG);

		if (dialog != null) {
			dialog.injectDocument((InternalPdfDocument) document);
		}
	}

	/**
	 * Sets the listener that will be notified for when the document has been signed or failed to
	 * sign.
	 *
	 * @param fragmentManager The fragment manager that should be used to find an existing dialog.
	 * @param listener        The listener to set.
	 */
	public static void setListener(@NonNull FragmentManager fragmentManager,
								   @Nullable DocumentSigningListener listener) {
		final SignatureSignerDialog dialog = (SignatureSignerDialog) fragmentManager
				.findFragmentByTag(FRAGMENT_TAG);

		if (dialog != null) {
			dialog.setDocumentSigningListener(listener);
		}
	}

	/**
	 * Creates an instance of this dialog fragment.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY)
	public SignatureSignerDialog() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parceledAnnotation = getArguments().getParcelable(PARAM_FORMFIELD);

		Preconditions.requireArgumentNotNull(parceledAnnotation, "parceledAnnotation",
				"Make sure to only start this dialog using SignatureSignerDialog#show" +
						"(FragmentManager, Options, DocumentSigningListener)");

		// The signer is looked up by identifier rather than stored, because the arguments Bundle
		// survives recreation and a Signer object does not. An unknown or null identifier closes
		// the dialog, and initiateSigning then stays a no-op because signer is null.
		signer = SignatureManager.getSigners().get(getArguments().getString(PARAM_SIGNER_IDENTIFIER));
        biometricSignatureData = getArguments().getParcelable(PARAM_BIOMETRIC_SIGNATURE_DATA);
        signatureAppearance = getArguments().getParcelable(PARAM_SIGNATURE_APPEARANCE);
        signatureMetadata = getArguments().getParcelable(PARAM_SIGNATURE_METADATA);
		if (signer == null) {
			dismissAllowingStateLoss();
		}

        saveDocumentBeforeSigning = getArguments().getBoolean(PARAM_SAVE_BEFORE_SIGNING);

	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		signingProgressDialog = new SigningProgressDialog(requireContext());
		signingProgressDialog.setListener(new SigningProgressDialog.OnSignClickedListener() {
			@Override
			public void onPasswordEntered(@NonNull String password) {
				initiateSigning();
			}

			@Override
			public void onPasswordCanceled() {
				dismiss();
			}
		});

		initiateSigning();

		return new AlertDialog.Builder(requireContext())
				.setCancelable(true)
				.setTitle(R.string.pspdf__certificate)
				.setView(signingProgressDialog)
				.create();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// The cancel callback only fires when signing has not finished and the dialog was dismissed
		// while started. signingFinished is set when signing succeeds or fails, so a dismiss that
		// follows success or error never reports a cancel.
		if (shouldCallDismissListener && !signingFinished && listener != null) {
			listener.onSigningCancelled();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Dismissals that happen while the fragment is stopped, for example while the state is
		// being torn down, must not be reported as a cancellation by the user.
		shouldCallDismissListener = true;
	}


	@Override
	public void onStop() {
		super.onStop();
		shouldCallDismissListener = false;
	}

	/**
	 * Both the document and the progress view must exist before signing can start. Signing is
	 * triggered from here and from onCreateDialog, and whichever call comes second is the one that
	 * actually starts it. restore() calls this again after the fragment is recreated, so signing
	 * restarts with the re-injected document.
	 */
	private void injectDocument(@NonNull InternalPdfDocument _document) {
		document = _document;
		initiateSigning();
	}

	private void setDocumentSigningListener(DocumentSigningListener _listener) {
		listener = _listener;
	}

	private void initiateSigning() {
		// If the view, the document or the resolved signer is missing, this does nothing. The
		// caller that supplies the last missing piece triggers signing again later.
		if (signingProgressDialog == null || document == null || signer == null) {
			return;
		}

		// The field is resolved once from the parcelled widget annotation, and later calls reuse
		// it. blockingGet waits on the calling thread until the annotation has been looked up in
		// the document.
		if (field == null) {
			FormElement element = ((WidgetAnnotation) parceledAnnotation
					.getAnnotation(document)
					.blockingGet())
					.getFormElement();

			// A widget annotation without a form element cannot be signed, so the dialog closes
			// without calling any listener.
			if (element == null) {
				dismissAllowingStateLoss();
				return;
			}

			field = (SignatureFormField) element.getFormField();
		}

		// The signed document is written to a temporary file whose URI is passed to the listener.
		try {
			String path = FileUtils.getTempFilePath(requireContext(), "pdf");

			if (path == null) {
				throw new IOException("Could not create temporary file for document signing.");
			}
			File file = new File(path);

			OutputStream outputStream = new FileOutputStream(file);
			// This swaps the progress view's listener, so entered passwords go to the interactive
			// signer instead of restarting signing. It must run before signing subscribes, or
			// early password prompts would be missed.
			setupSignerUserInteractions();

			Single<Boolean> documentSaved;
			if (saveDocumentBeforeSigning) {
				documentSaved = document.saveIfModifiedAsync();
			} else {
				documentSaved = Single.just(true);
			}

            SignerOptions signerOptions = new SignerOptions.Builder(field, outputStream)
                    .biometricSignatureData(biometricSignatureData)
                    .signatureAppearance(signatureAppearance)
                    .signatureMetadata(signatureMetadata)
                    .build();
			// The save must finish before signing starts, because the signer reads the document
			// from storage; flatMapCompletable only subscribes to the signing call after the save
			// Single emits. The emitted value is ignored, so signing runs whether or not anything
			// was saved. A save failure skips signing and goes straight to the error callback.
			signingSubscription = documentSaved
					.flatMapCompletable(__ -> signer.signFormFieldAsync(signerOptions))
					.subscribeOn(document.getMetadataScheduler(3))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(() -> {
						signingFinished = true;
						dismiss();

						if (listener != null) {
							listener.onDocumentSigned(Uri.fromFile(file));
						}
					}, throwable -> {
						signingFinished = true;
						dismiss();

						if (listener != null) {
							listener.onDocumentSigningError(throwable);
						}
					});
		} catch (Exception ex) {
			// Setup failures are reported directly, without dismissing the dialog. These include a
			// missing temp path or a file that cannot be opened.
			if (listener != null) {
				listener.onDocumentSigningError(ex);
			}
		}
	}

	private void setupSignerUserInteractions() {
		if (signer instanceof InteractiveSigner) {
			final InteractiveSigner interactiveSigner = (InteractiveSigner) signer;
			interactiveSigner.setLoadingFeedbackListener(new InteractiveSigner.LoadingFeedbackListener() {
				@Override
				public void onInteractionRequired(InteractionRequiredEvent event) {
					// The signer may report from a background thread, so all view updates are
					// moved onto the main thread.
					Completable.fromAction(() -> {
						switch (event) {
							case PASSWORD_MISSING:
								signingProgressDialog.showPasswordDialog();
								break;
							case PASSWORD_INVALID:
								signingProgressDialog.showPasswordError();
								break;
						}
					}).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
				}

				@Override
				public void onError(@NonNull String description, @Nullable Throwable error) {
					Completable.fromAction(() -> signingProgressDialog.showError(description))
							.subscribeOn(AndroidSchedulers.mainThread()).subscribe();
				}

				@Override
				public void onSuccess() {
					Completable.fromAction(() -> signingProgressDialog.showSignatureThrobber())
							.subscribeOn(AndroidSchedulers.mainThread()).subscribe();
				}
			});

			signingProgressDialog.setListener(new SigningProgressDialog.OnSignClickedListener() {
				@Override
				public void onPasswordEntered(@NonNull String password) {
					interactiveSigner.unlockPrivateKeyWithPassword(password);
				}

				@Override
				public void onPasswordCanceled() {
					dismiss();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing the subscription stops the result callbacks from reaching a destroyed
		// fragment.
		signingSubscription = RxJavaUtils.safelyDispose(signingSubscription);
	}

	/**
	 * Contains all configuration options for the signature signing functionality.
	 */
	public static class Options {

		@NonNull public final PdfDocument document;
		@NonNull public final SignatureFormField formField;

		@Nullable public final String signerIdentifier;

		@Nullable public final BiometricSignatureData biometricSignatureData;
		@Nullable public final SignatureAppearance signatureAppearance;
		@Nullable public final SignatureMetadata signatureMetadata;

		public final boolean saveDocumentBeforeSigning;

		private Options(@NonNull PdfDocument document, @NonNull SignatureFormField formField,
						@Nullable String signerIdentifier,
						@Nullable BiometricSignatureData biometricSignatureData,
						@Nullable SignatureAppearance signatureAppearance,
						@Nullable SignatureMetadata signatureMetadata,
						boolean saveDocumentBeforeSigning) {
			// This repeats the builder's checks because the Options are read directly by show().
			Preconditions.requireArgumentNotNull(document, "document");
			Preconditions.requireArgumentNotNull(formField, "formField");
			this.document = document;
			this.formField = formField;
			this.signerIdentifier = signerIdentifier;
			this.biometricSignatureData = biometricSignatureData;
			this.signatureAppearance = signatureAppearance;
			this.signatureMetadata = signatureMetadata;
			this.saveDocumentBeforeSigning = saveDocumentBeforeSigning;
		}

		/**
		 * Builder that makes constructing the {@link Options} object easier to do.
		 */
		public static class Builder {

			@NonNull private final PdfDocument document;
			@NonNull private final SignatureFormField formField;
			@Nullable private final String signerIdentifier;

			@Nullable private BiometricSignatureData biometricSignatureData;
			@Nullable private SignatureAppearance signatureAppearance;
			@Nullable private SignatureMetadata signatureMetadata;

			/**
			 * This defaults to true, so unsaved edits are part of what gets signed unless the
			 * caller opts out.
			 */
			private boolean saveDocumentBeforeSigning = true;

			/**
			 * Creates a new builder for providing the {@link Options} object.
			 *
			 * @param document The document to sign
			 * @param formField The signature form field that will be signed
			 * @param signer The signer to use for signing.
			 *               It must be registered with {@link SignatureManager#addSigner(String, Signer)}
			 *               to be used by this dialog.
			 */
			public Builder(@NonNull PdfDocument document, @NonNull SignatureFormField formField, @Nullable Signer signer) {
				Preconditions.requireArgumentNotNull(document, "document");
				Preconditions.requireArgumentNotNull(formField, "formField");
				this.document = document;
				this.formField = formField;
                // A signer that has not been registered fails here, at build time, instead of
                // silently closing the dialog later. A null signer gives a null identifier, and
                // the dialog then dismisses itself in onCreate.
                if (signer != null) {
                    signerIdentifier = Preconditions.requireArgumentNotNull(
                            SignatureUtilsKt.getIdentifierForSigner(signer),
                            "signerIdentifier",
                            "The provided signer must be registered with the SignatureManager using SignatureManager#addSigner().");
                } else {
                    signerIdentifier = null;
				}
			}

            /**
             * Set the biometric signature data that will be stored in the new signature or null if no data should be stored.
             */
            public Builder biometricSignatureData(@Nullable BiometricSignatureData biometricSignatureData) {
                this.biometricSignatureData = biometricSignatureData;
                return this;
            }

            /**
             * Sets the flags controlling how the signature should look like.
             */
            public Builder signatureAppearance(@Nullable SignatureAppearance signatureAppearance) {
                this.signatureAppearance = signatureAppearance;
                return this;
            }

            /**
             * Sets the metadata for the signature.
             */
            public Builder signatureMetadata(@Nullable SignatureMetadata signatureMetadata) {
                this.signatureMetadata = signatureMetadata;
                return this;
            }

            /**
             * Defines whether the document should be saved before signing.
             * By default the document will be saved before signing.
             */
            public Builder saveDocumentBeforeSigning(boolean saveDocumentBeforeSigning) {
                this.saveDocumentBeforeSigning = saveDocumentBeforeSigning;
                return this;
            }

			/**
			 * Builds the {@link Options} object to show the dialog.
			 */
			public Options build() {
				return new Options(document, formField, signerIdentifier,
                        biometricSignatureData, signatureAppearance, signatureMetadata,
                        saveDocumentBeforeSigning);
			}

		}
	}
}
