package com.pspdfkit.signatures.signers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.FileUtils;
import com.pspdfkit.internal.utilities.Utilities;
import com.pspdfkit.signatures.KeyFileHelpersKt;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A {@link Signer} which uses a private key contained in a PKCS12 file for signing.
 */
@Deprecated(since = "PSPDFKit 8.9")
public final class Pkcs12Signer extends PrivateKeySigner {

    /** The {@link Uri} of the PKCS12 file which contains the key we're using for signing. */
    @NonNull private final Uri certificateFileUri;

    /**
     * Alias used to pick the entry from the PKCS12 file; null is passed on as is to the key file
     * helper.
     */
    @Nullable private final String keyAlias;

    /**
     * Cached key entry, set only after a successful parse so later loads skip reading the file
     * again; it stays null after any failure.
     */
    @Nullable private KeyStore.PrivateKeyEntry signingKeyPair;

    /**
     * .p12 or .pfx file signer constructor.
     *
     * @param displayName Name of the signer. This will be displayed in signature annotation.
     * @param pkcs12CertificateUri {@link Uri} of the PKCS12 file which contains the key we're using for
     *     signing. <p> Files located in your application assets directory are addressed with
     *     {@code file:///android_asset/} URIs.
     *     <p>It can also be a file selected using an Intent. Such a {@link Uri} is opened by calling
     *     {@link android.content.ContentResolver#openInputStream(Uri)} and reading from the obtained
     *     stream.
     */
    public Pkcs12Signer(@NonNull String displayName, @NonNull Uri pkcs12CertificateUri) {
        // A null alias is handed to the key file helper as is.
        this(displayName, pkcs12CertificateUri, null);
    }

    /**
     * .p12 or .pfx file signer constructor.
     *
     * @param displayName Name of the signer. This will be displayed in signature annotation.
     * @param pkcs12CertificateUri {@link Uri} of the PKCS12 file which contains the key we're using for
     *     signing. <p> Files located in your application assets directory are addressed with
     *     {@code file:///android_asset/} URIs.
     *     <p>It can also be a file selected using an Intent. Such a {@link Uri} is opened by calling
     *     {@link android.content.ContentResolver#openInputStream(Uri)} and reading from the obtained
     *     stream.
     * @param keyAlias Alias under which the key is stored in the PKCS12 file, or {@code null}.
     */
    public Pkcs12Signer(@NonNull String displayName, @NonNull Uri pkcs12CertificateUri, @Nullable String keyAlias) {
        super(displayName);

        // Checked at runtime as well as annotated, since Java callers can still pass null.
        if (pkcs12CertificateUri == null) {
            throw new IllegalArgumentException("Signers PKCS12 certificate URI may not be null.");
        }

        this.certificateFileUri = pkcs12CertificateUri;
        this.keyAlias = keyAlias;
        this.signingKeyPair = null;
    }

    @Override
    public void loadPrivateKey(
            @Nullable String password,
            @Nullable LoadingFeedbackListener feedbackListener,
            @NonNull OnPrivateKeyLoadedCallback onPrivateKeyLoadedCallback) {
        // A cached entry is reported as success straight away, so a password passed on a later
        // call is ignored.
        if (signingKeyPair != null) {
            // If the key was successfully parsed, we have a cached copy. Use it
            // without trying to parse it again.
            if (feedbackListener != null) {
                feedbackListener.onSuccess();
            }
            onPrivateKeyLoadedCallback.onPrivateKeyLoaded(signingKeyPair);
            return;
        }

        InputStream pkcs12InputStream = null;
        final Context context = ApplicationContextProvider.INSTANCE.getApplicationContext();

        try {
            // Open the PKCS12 file, checking if it is an asset file so we can open it accordingly.
            if (FileUtils.isAssetFileUri(certificateFileUri)) {
                pkcs12InputStream = openSignatureFileFromAssets(context, certificateFileUri);
            } else {
                // normal file/uri
                pkcs12InputStream = openSignatureFile(context, certificateFileUri);
            }
            if (pkcs12InputStream == null) {
                throw new IOException("Certificate input stream is null!");
            }

            // The same password opens the file and unlocks the key entry, so both must share one
            // password.
            signingKeyPair = KeyFileHelpersKt.getPrivateKeyEntryFromP12Stream(pkcs12InputStream, password, keyAlias, password);
            if (feedbackListener != null) {
                feedbackListener.onSuccess();
            }

            // The cache is filled before this callback runs, so the callback may call
            // loadPrivateKey again and get the cached entry.
            onPrivateKeyLoadedCallback.onPrivateKeyLoaded(signingKeyPair);
        } catch (FileNotFoundException e) {
            if (feedbackListener != null) {
                feedbackListener.onError("The PKCS12 file could not be found or opened.", e);
            }
        } catch (IOException e) {
            // Any IOException other than a missing file is read as a password problem, so a wrong
            // password and a damaged file look alike here.
            if (password == null) {
                // Looks like this is the first thing we're doing here. Our password is null, as we are in the
                // beginning of our "loading" process. We've tried to load the key and it failed -> we need
                // to ask the user to provide further information (-> the password).
                if (feedbackListener != null) {
                    feedbackListener.onInteractionRequired(LoadingFeedbackListener.InteractionRequiredEvent.PASSWORD_MISSING);
                }
            } else {
                // A password was given but loading the key still failed, so the password is treated as invalid.
                if (feedbackListener != null) {
                    feedbackListener.onInteractionRequired(LoadingFeedbackListener.InteractionRequiredEvent.PASSWORD_INVALID);
                }
            }
        } finally {
            // Runs on every path, including a null stream when opening failed; the key entry is
            // fully read before the stream is closed.
            Utilities.safelyClose(pkcs12InputStream);
        }
    }

    @NonNull
    private InputStream openSignatureFileFromAssets(@NonNull Context context, @NonNull Uri pkcs12CertificateUri)
            throws IOException {
        final AssetManager assetsManager = context.getAssets();
        String path = pkcs12CertificateUri.toString().replace("file:///android_asset/", "");
        return assetsManager.open(path);
    }

    private InputStream openSignatureFile(@NonNull Context context, @NonNull Uri pkcs12CertificateUri)
            throws IOException {
        ContentResolver cr = context.getContentResolver();
        // The content resolver handles both content and file URIs, so any URI that is not an asset
        // URI comes through here.
        return cr.openInputStream(pkcs12CertificateUri);
    }
}
