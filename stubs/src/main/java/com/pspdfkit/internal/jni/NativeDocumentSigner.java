// Stand-in for the native PDF core: signs form fields with PDFBox (incremental update) and a CMS container built with BouncyCastle; prepares a field (contents reserved) and embeds given contents into a prepared file in two steps.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.security.Signature;
import java.util.ArrayList;

public final class NativeDocumentSigner {
    @Nullable private NativeFilterSubtype subfilter;
    @Nullable private NativeDocumentSignerDataSource dataSource;

    private NativeDocumentSigner() {
    }

    @NonNull
    public static NativeDocumentSigner create() {
        return new NativeDocumentSigner();
    }

    /** Signs the data with the key, e.g. SHA256withRSA for SHA256 and an RSA key. */
    @NonNull
    public static byte[] signData(@NonNull byte[] data, @NonNull NativePrivateKey privateKey,
            @NonNull NativeHashAlgorithm hashAlgorithm) {
        String hash = hashAlgorithm == NativeHashAlgorithm.SHA160 ? "SHA1" : hashAlgorithm.name();
        String encryption = privateKey.encryptionAlgorithm().name();
        try {
            Signature signature = Signature.getInstance(hash + "with" + encryption);
            signature.initSign(privateKey.key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Can't sign with " + hash + " and " + encryption, e);
        }
    }

    public void setSubfilter(@NonNull NativeFilterSubtype subfilter) {
        this.subfilter = subfilter;
    }

    public void setDataSource(@Nullable NativeDocumentSignerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Signs the signature field: writes the document with the signature dictionary as an
     * incremental update, has the delegate sign the CMS signed attributes over the digest of the
     * signed byte ranges, and embeds the CMS (PKCS#7) container built from that signature and the
     * certificates (the first one is the signer's) into the written document, which goes to the
     * destination.
     */
    public void signFormElementAsync(@NonNull NativeFormField formField, @NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDataSink destination, @Nullable NativeDocumentSignatureMetadata metadata,
            @NonNull NativeDocumentSignerDelegate delegate, @NonNull NativeDocumentSignerCallback callback) {
        if (!(formField.field instanceof PDSignatureField) || certificates.isEmpty()) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "Only a signature field can be signed, and only with a certificate.", null);
            return;
        }
        NativeHashAlgorithm hashAlgorithm = hashAlgorithm(formField);
        String hashName = hashName(hashAlgorithm);
        try {
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            ExternalSigningSupport external = addSignature(formField, metadata, document);
            byte[] digest = MessageDigest.getInstance(hashName).digest(external.getContent().readAllBytes());
            byte[] signedAttributes = signedAttributes(digest, certificates.get(0).certificate, hashName);
            final ExternalSigningSupport signing = external;
            delegate.signData(signedAttributes, hashAlgorithm, new NativeAsyncSignatureCallback() {
                @Override
                public void complete(boolean success, @NonNull byte[] signatureValue) {
                    if (!success) {
                        callback.complete(NativeDocumentSignerStatus.FAILED, null, "The data to sign was not signed.", null);
                        return;
                    }
                    try {
                        signing.setSignature(cms(signedAttributes, signatureValue, certificates, hashName, null));
                        write(document.toByteArray(), destination, callback);
                    } catch (IOException | GeneralSecurityException | RuntimeException e) {
                        callback.complete(NativeDocumentSignerStatus.FAILED, null, "Can't embed the signature: " + e.getMessage(), null);
                    }
                }
            });
        } catch (IOException | GeneralSecurityException e) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "Can't sign the form field: " + e.getMessage(), null);
        }
    }

    /** The hash algorithm the data source asks for the field, SHA256 when it asks for none. */
    @NonNull
    private NativeHashAlgorithm hashAlgorithm(@NonNull NativeFormField formField) {
        NativeHashAlgorithm requested = dataSource == null ? null : dataSource.signatureHashAlgorithm(formField.getFQN());
        return requested == null || requested == NativeHashAlgorithm.UNKNOWN ? NativeHashAlgorithm.SHA256 : requested;
    }

    /**
     * Sets a new signature dictionary (with the sign date and the metadata) as the field's value and
     * writes the document as incremental update to {@code document}, with the space of its contents
     * reserved (the data source's estimated size, when it gives one); the contents are set through
     * the returned support.
     */
    @NonNull
    private ExternalSigningSupport addSignature(@NonNull NativeFormField formField, @Nullable NativeDocumentSignatureMetadata metadata,
            @NonNull ByteArrayOutputStream document) throws IOException {
        synchronized (formField.document) {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(subfilter == NativeFilterSubtype.ETSI_CADES_DETACHED
                    ? PDSignature.SUBFILTER_ETSI_CADES_DETACHED : PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            signature.setSignDate(Calendar.getInstance());
            if (metadata != null) {
                signature.setName(metadata.getSignerName());
                signature.setReason(metadata.getSignatureReason());
                signature.setLocation(metadata.getSignatureLocation());
            }
            ((PDSignatureField) formField.field).setValue(signature);
            SignatureOptions options = new SignatureOptions();
            Integer estimatedSize = dataSource == null ? null : dataSource.signatureEstimatedSize(formField.getFQN());
            if (estimatedSize != null && estimatedSize > 0) options.setPreferredSignatureSize(estimatedSize);
            PDAnnotationWidget widget = formField.field.getWidgets().get(0);
            PDRectangle rectangle = widget.getRectangle();
            formField.document.addSignature(signature, options);
            // PDFBox makes the signature invisible (an empty widget rectangle); the field keeps its place.
            widget.setRectangle(rectangle);
            return formField.document.saveIncrementalForExternalSigning(document);
        }
    }

    /** Writes the document to the destination and tells the callback. */
    private static void write(@NonNull byte[] document, @NonNull NativeDataSink destination, @NonNull NativeDocumentSignerCallback callback) {
        if (!destination.writeData(document) || !destination.finish()) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "The signed document could not be written.", null);
            return;
        }
        callback.complete(NativeDocumentSignerStatus.SIGNED, destination, null, null);
    }

    /** The JCA name of the hash algorithm, e.g. "SHA-256"; SHA256 for an unknown one. */
    @NonNull
    static String hashName(@Nullable NativeHashAlgorithm hashAlgorithm) {
        if (hashAlgorithm == null || hashAlgorithm == NativeHashAlgorithm.UNKNOWN) return "SHA-256";
        if (hashAlgorithm == NativeHashAlgorithm.SHA160) return "SHA-1";
        return hashAlgorithm == NativeHashAlgorithm.MD5 ? "MD5" : hashAlgorithm.name().replace("SHA", "SHA-");
    }

    /** The DER of the CMS signed attributes: content type data, the message digest and the signer's certificate. */
    @NonNull
    static byte[] signedAttributes(@NonNull byte[] digest, @NonNull X509Certificate signer, @NonNull String hashName)
            throws IOException, GeneralSecurityException {
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
        attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
        attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
                new ESSCertIDv2(new DefaultDigestAlgorithmIdentifierFinder().find(hashName), MessageDigest.getInstance(hashName).digest(signer.getEncoded()))))));
        return new DERSet(attributes).getEncoded(ASN1Encoding.DER);
    }

    /**
     * The DER of a detached CMS (PKCS#7) SignedData: the signature value over the signed attributes
     * by the first certificate's key, all certificates, and the time stamp token as unsigned
     * attribute when there is one.
     */
    @NonNull
    static byte[] cms(@NonNull byte[] signedAttributes, @NonNull byte[] signatureValue, @NonNull List<NativeX509Certificate> certificates,
            @NonNull String hashName, @Nullable byte[] timestampToken) throws IOException, GeneralSecurityException {
        X509Certificate signer = certificates.get(0).certificate;
        AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(hashName);
        String keyAlgorithm = signer.getPublicKey().getAlgorithm();
        AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder()
                .find(hashName.replace("-", "") + "with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
        ASN1Set unsignedAttributes = timestampToken == null ? null : new DERSet(new Attribute(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(timestampToken))));
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(
                X500Name.getInstance(signer.getIssuerX500Principal().getEncoded()), signer.getSerialNumber())),
                digestAlgorithm, ASN1Set.getInstance(signedAttributes), signatureAlgorithm, new DEROctetString(signatureValue), unsignedAttributes);
        ASN1EncodableVector chain = new ASN1EncodableVector();
        for (NativeX509Certificate certificate : certificates) {
            chain.add(Certificate.getInstance(certificate.certificate.getEncoded()));
        }
        SignedData signedData = new SignedData(new DERSet(digestAlgorithm), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(chain), null, new DERSet(signerInfo));
        return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Prepares the signature field to be signed: writes the document with the signature dictionary
     * as an incremental update to the destination, its contents reserved and filled with what the
     * signature contents give for the digest of the signed byte ranges (zeros for blank contents).
     */
    public void prepareFormFieldToBeSigned(@NonNull NativeFormField formField, @NonNull NativeSignatureContents contents,
            @NonNull NativeDataSink destination, @Nullable NativeDocumentSignatureMetadata metadata,
            @NonNull NativeDocumentSignerCallback callback) {
        if (!(formField.field instanceof PDSignatureField)) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "Only a signature field can be prepared for signing.", null);
            return;
        }
        try {
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            ExternalSigningSupport external = addSignature(formField, metadata, document);
            byte[] digest = MessageDigest.getInstance(hashName(hashAlgorithm(formField))).digest(external.getContent().readAllBytes());
            external.setSignature(contents.signData(digest));
            write(document.toByteArray(), destination, callback);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "Can't prepare the form field: " + e.getMessage(), null);
        }
    }

    /**
     * Embeds the signature contents in a prepared field: the file the field's document was read
     * from gets what the signature contents give for the digest of its signed byte ranges in the
     * space reserved for the contents, and goes to the destination.
     */
    public void embedSignatureContentsInFormField(@NonNull NativeFormField formField,
            @NonNull NativeSignatureContents contents, @NonNull NativeDataSink destination,
            @NonNull NativeDocumentSignerCallback callback) {
        PDSignature signature = formField.field instanceof PDSignatureField ? ((PDSignatureField) formField.field).getSignature() : null;
        if (signature == null) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "The form field was not prepared for signing.", null);
            return;
        }
        try {
            byte[] file = formField.provider.read();
            int[] byteRange = signature.getByteRange();
            byte[] digest = MessageDigest.getInstance(hashName(hashAlgorithm(formField))).digest(signature.getSignedContent(file));
            byte[] hex = Hex.getBytes(contents.signData(digest));
            // The reserved space lies between the byte ranges, within its angle brackets.
            if (hex.length > byteRange[2] - byteRange[1] - 2) {
                callback.complete(NativeDocumentSignerStatus.FAILED, null, "The signature contents are larger than the space the field reserved.", null);
                return;
            }
            System.arraycopy(hex, 0, file, byteRange[1] + 1, hex.length);
            write(file, destination, callback);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            callback.complete(NativeDocumentSignerStatus.FAILED, null, "Can't embed the signature contents: " + e.getMessage(), null);
        }
    }
}
