package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.signers.Signer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows you to manage all trusted certificates for PSPDFKit.
 */
@Deprecated(since = "PSPDFKit 8.9. use SigningManager and TrustedKeyStore instead.")
public final class SignatureManager {

    /** The registered signers by their identifiers, in the order they were added. */
    private static final Map<String, Signer> signers = new LinkedHashMap<>();

    /**
     * Gets the list of currently trusted certificates.
     *
     * @return The list of currently trusted certificates.
     */
    public static List<X509Certificate> getTrustedCertificates() {
        // Delegates to the trusted key store.
        return TrustedKeyStore.INSTANCE.getTrustedCertificates();
    }

    /**
     * Adds a certificate that you can trust to PSPDFKit.
     *
     * @param pkcs7certificateInputStream A certificate file in pkcs7 format. Must not be `null`.
     * @throws CertificateException In case the certificate could not be loaded.
     */
    public static void addTrustedCertificate(@NonNull InputStream pkcs7certificateInputStream) throws CertificateException {
        // Checked before parsing so a null stream fails with a named argument. The stream is not
        // closed here; the caller keeps ownership.
        Preconditions.requireArgumentNotNull(pkcs7certificateInputStream, "pkcs7certificateInputStream");

        X509Certificate certificate = loadCertificateFromStream(pkcs7certificateInputStream);
        addTrustedCertificate(certificate);
    }

    /**
     * Adds a certificate that you can trust to PSPDFKit.
     *
     * @param certificate the X.509 certificate that you want to add.
     */
    public static void addTrustedCertificate(@NonNull X509Certificate certificate) {
        Preconditions.requireArgumentNotNull(certificate, "certificate");
        // The single certificate goes in as a one-element immutable list. List.of would refuse a
        // null, which the check above already excludes.
        TrustedKeyStore.INSTANCE.addTrustedCertificates(List.of(certificate));
    }

    /**
     * Removes all trusted certificates from the list.
     */
    public static void clearTrustedCertificates() {
        // Removes every trusted certificate, including ones added through other entry points of
        // the trusted key store.
        TrustedKeyStore.INSTANCE.clearTrustedCertificates();
    }

    /**
     * Adds a signer to the current list so that it can be used to sign documents
     *
     * @param identifier The id of the signer.
     * @param signer     The signer to add.
     */
    public static synchronized void addSigner(@NonNull String identifier, @NonNull Signer signer) {
        signers.put(identifier, signer);
    }

    /**
     * Removes a signer from the current list.
     *
     * @param identifier The id of the signer that should be removed.
     */
    public static synchronized void removeSigner(@NonNull String identifier) {
        signers.remove(identifier);
    }

    /**
     * Removes all signers from the current list.
     */
    public static synchronized void clearSigners() {
        signers.clear();
    }

    /**
     * @return The map of registered signers by their identifiers (a copy).
     */
    @NonNull
    public static synchronized Map<String, Signer> getSigners() {
        return new LinkedHashMap<>(signers);
    }

    /**
     * Attempts to load an X509 certificate from the given `file`.
     *
     * @param file a File object containing the path to a certificate file.
     * @return The loaded X509Certificate.
     * @throws CertificateException If the file could not be read or the loaded certificate was not X509.
     */
    @NonNull
    @WorkerThread
    public static X509Certificate loadCertificateFromFile(@NonNull File file) throws CertificateException {
        // Fails with a named argument before any file access.
        Preconditions.requireArgumentNotNull(file, "file");

        // try-with-resources closes the file even when parsing throws. IOException from opening,
        // reading or closing is wrapped, so callers only handle CertificateException.
        try (FileInputStream fis = new FileInputStream(file)) {
            return loadCertificateFromStream(fis);
        } catch (IOException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Attempts to load an X509 certificate from the given `inputStream`.
     *
     * @param inputStream Input stream from where to read a certificate file.
     * @return The loaded X509Certificate.
     * @throws CertificateException If the type of the loaded certificate was not X509.
     */
    @NonNull
    @WorkerThread
    public static X509Certificate loadCertificateFromStream(@NonNull InputStream inputStream) throws CertificateException {
        Preconditions.requireArgumentNotNull(inputStream, "inputStream");

        // Only the first certificate in the stream is parsed. Any further data is left unread.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Certificate certificate = certificateFactory.generateCertificate(inputStream);
        // Guards the cast below: anything that is not an X.509 certificate is reported as a
        // CertificateException instead of a ClassCastException.
        if (certificate == null || !"X.509".equals(certificate.getType())) {
            throw new CertificateException("Loaded certificate is not an X.509 certificate!");
        }

        return (X509Certificate) certificate;
    }

    /**
     * Attempts to load a keystore from the given File containing a private/public key pair.
     * Currently this only supports PKCS12 files.
     *
     * @param file     A file object referencing a PKCS12 file containing certificate and a
     *                 matching private key.
     * @param password An optional password for unlocking keystore.
     * @param alias    The alias of the certificate. Must not be `null`.
     */
    public static KeyStore.PrivateKeyEntry loadPrivateKeyFromFile(@NonNull File file, @Nullable String password, @NonNull String alias, @Nullable String keyPassword) throws IOException, GeneralSecurityException {
        // The alias is required here, unlike the stream variant. password and keyPassword may be
        // null.
        Preconditions.requireArgumentNotNull(file, "file");
        Preconditions.requireArgumentNotNull(alias, "alias");

        // The file is closed on every path. Exceptions from loading propagate unchanged.
        try (FileInputStream fis = new FileInputStream(file)) {
            return loadPrivateKeyPairFromStream(fis, password, alias, keyPassword);
        }
    }

    /**
     * Attempts to load a keystore from the given inputStream containing a private/public key pair.
     * Currently this only supports PKCS12 inputStreams.
     *
     * @param inputStream A Stream referencing a PKCS12 stream containing certificate and a
     *                    matching private key.
     * @param password    An optional password for unlocking keystore.
     * @param alias       The alias of the certificate. If `null`, the first alias in the keystore is used.
     * @return A loaded and validated {@link KeyStore.PrivateKeyEntry}.
     * @throws IOException              If an I/O error occurred.
     * @throws GeneralSecurityException If the certificate file was invalid.
     */
    @NonNull
    public static KeyStore.PrivateKeyEntry loadPrivateKeyPairFromStream(@NonNull InputStream inputStream, @Nullable String password, @Nullable String alias, @Nullable String keyPassword) throws IOException, GeneralSecurityException {
        Preconditions.requireArgumentNotNull(inputStream, "inputStream");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A null password is passed as an empty char array rather than as null.
        keyStore.load(inputStream, password == null ? "".toCharArray() : password.toCharArray());

        if (alias == null) {
            // With no alias given, the first alias the keystore enumerates is used. An empty
            // keystore makes nextElement throw NoSuchElementException.
            alias = keyStore.aliases().nextElement();
        }

        // Missing aliases and certificate-only entries both fail here with the same message.
        if (!keyStore.isKeyEntry(alias)) {
            throw new CertificateException("Certificate with alias " + alias + " doesn't exist in passed keystore!");
        }

        // Without a key password, the keystore password (or an empty one) protects the key entry.
        String entryPassword = (keyPassword != null) ? keyPassword : (password == null ? "" : password);
        KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(entryPassword.toCharArray());
        KeyStore.Entry entry = keyStore.getEntry(alias, protectionParameter);
        if (entry == null) {
            throw new CertificateException("Certificate with alias " + alias + " doesn't exist in passed keystore!");
        }

        // A key entry that is not a private key entry is refused, so the cast below cannot fail.
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            throw new CertificateException("Key entry " + alias + " does not have a private key attached!");
        }

        return (KeyStore.PrivateKeyEntry) entry;
    }

    /*
     * Private constructor because this is just a namespace for static methods.
     */
    private SignatureManager() {
        // Throwing also stops instantiation through reflection.
        throw new IllegalStateException("Can't be instantiated.");
    }
}
