package com.pspdfkit.signatures.contents;

import androidx.annotation.NonNull;

import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.SigningFailedException;

import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.util.List;

/**
 * {@link SignatureContents} that generate a PKCS #7 signature
 *
 * @deprecated Deprecated since PSPDFKit 8.9.
 */
@Deprecated(since = "PSPDFKit 8.9")
public class PKCS7SignatureContents implements SignatureContents {

  @NonNull private final PKCS7 pkcs7;

  /**
   * @param digest hash of document byte ranges related to the signature field.
   * @param privateKey the private key used for the signing
   * @param hashAlgorithm Hash algorithm to use.
   * @param filterSubtype Subtype of the filter used in the signature.
   * @throws CertificateEncodingException if the certificate of the private key is not a X.509
   *     certificate.
   */
  public PKCS7SignatureContents(
      @NonNull byte[] digest,
      @NonNull KeyStore.PrivateKeyEntry privateKey,
      @NonNull HashAlgorithm hashAlgorithm,
      @NonNull FilterSubtype filterSubtype)
      throws CertificateEncodingException {
    this.pkcs7 = PKCS7.create(digest, privateKey, hashAlgorithm, filterSubtype);
  }

  /**
   * Retrieves the document to be signed and provides resulting {@link SignatureContents}.
   *
   * This constructor requires that you have initially prepared the document for signing via {@link
   * SignerOptions.Builder#signatureContents(SignatureContents)} with {@link
   * BlankSignatureContents}.
   *
   * @param signatureFormField signature form field to use for signing
   * @param signingKey the private key used for the signing
   * @param hashAlgorithm Hash algorithm to use.
   * @param filterSubtype Subtype of the filter used in the signature.
   * @throws CertificateEncodingException if the certificate of the private key is not a X.509
   *     certificate.
   * @throws IllegalStateException if the document of the form field is a compound document.
   * @throws SigningFailedException if byte range of the signature was not prepared.
   */
  public PKCS7SignatureContents(
      @NonNull SignatureFormField signatureFormField,
      @NonNull KeyStore.PrivateKeyEntry signingKey,
      @NonNull HashAlgorithm hashAlgorithm,
      @NonNull FilterSubtype filterSubtype)
      throws CertificateEncodingException {
    Preconditions.requireArgumentNotNull(signatureFormField, "signatureFormField");
    Preconditions.requireArgumentNotNull(signingKey, "signingKey");
    Preconditions.requireArgumentNotNull(hashAlgorithm, "hashAlgorithm");

    // The document is reached through the field's annotation; a field not attached to a document
    // leaves this null.
    final InternalPdfDocument internalDocument =
        signatureFormField.getFormElement().getAnnotation().getInternal().getInternalDocument();
    Preconditions.requireNotNull(
        internalDocument,
        "Document for form field with FQN "
            + signatureFormField.getFullyQualifiedName()
            + " was null.");
    // Only a document with exactly one source can be hashed over a single byte range, so compound
    // documents are refused before any hashing.
    Preconditions.requireState(
        internalDocument.getDocumentSources().size() == 1,
        "This constructor can't be used with compound documents!");

    // The byte range exists only after the field was prepared with blank contents; without it
    // there is nothing to hash.
    List<Long> byteRange = signatureFormField.getSignatureInfo().getByteRange();
    if (byteRange == null) {
      throw new SigningFailedException("Can't retrieve signature byte range.");
    }
    // Sign the document based on its byte range.
    byte[] digest = internalDocument.getHashForDocumentRange(0, byteRange, hashAlgorithm);

    this.pkcs7 = PKCS7.create(digest, signingKey, hashAlgorithm, filterSubtype);
  }

  @Override
  @NonNull
  public byte[] signData(@NonNull byte[] dataToSign) {
    // The argument is ignored; the PKCS #7 data was fixed when this object was built, so the same
    // bytes are returned for any input.
    return pkcs7.getPKCS7EncodedData();
  }
}
