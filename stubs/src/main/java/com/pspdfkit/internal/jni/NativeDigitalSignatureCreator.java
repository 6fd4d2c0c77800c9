// Stand-in for the native PDF core: creates digital signatures in PDF files with PDFBox, in three
// steps over the output's data provider: the document with the signature dictionary and room for
// the contents is written, the CMS signed attributes over the digest of its byte ranges are handed
// out to be signed, and the finished CMS container is written into the room left for it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HexFormat;

public final class NativeDigitalSignatureCreator {
    @NonNull private final ArrayList<NativeX509Certificate> certificates;
    @NonNull private final NativeDigitalSignatureMetadata metadata;

    private NativeDigitalSignatureCreator(@NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDigitalSignatureMetadata metadata) {
        this.certificates = certificates;
        this.metadata = metadata;
    }

    @NonNull
    public static NativeDigitalSignatureCreatorResult create(@NonNull ArrayList<NativeX509Certificate> certificates,
            @NonNull NativeDigitalSignatureMetadata metadata) {
        return new NativeDigitalSignatureCreatorResult(false, null, new NativeDigitalSignatureCreator(certificates, metadata));
    }

    /**
     * Writes the document of the signature field with its signature dictionary (subfilter of the
     * signature type, date, reason, location) as an incremental update to the data provider, the
     * contents left as zeros.
     */
    @NonNull
    public NativeDigitalSignatureResult prepareSignature(@NonNull NativeFormField formField,
            @NonNull NativeDataProvider dataProvider) {
        if (!(formField.field instanceof PDSignatureField)) return error("Only a signature field can be signed.");
        try {
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            synchronized (formField.document) {
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(metadata.getType() == NativeDigitalSignatureType.CADES
                        ? PDSignature.SUBFILTER_ETSI_CADES_DETACHED : PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                signature.setSignDate(Calendar.getInstance());
                signature.setReason(metadata.reason);
                signature.setLocation(metadata.location);
                ((PDSignatureField) formField.field).setValue(signature);
                SignatureOptions options = new SignatureOptions();
                if (metadata.estimatedSize != null && metadata.estimatedSize > 0) options.setPreferredSignatureSize(metadata.estimatedSize);
                PDAnnotationWidget widget = formField.field.getWidgets().get(0);
                PDRectangle rectangle = widget.getRectangle();
                formField.document.addSignature(signature, options);
                // PDFBox makes the signature invisible (an empty widget rectangle); the field keeps its place.
                widget.setRectangle(rectangle);
                ExternalSigningSupport external = formField.document.saveIncrementalForExternalSigning(document);
                external.setSignature(new byte[0]);
            }
            if (!dataProvider.write(document.toByteArray())) return error("The prepared document could not be written.");
            return new NativeDigitalSignatureResult(false, null);
        } catch (IOException e) {
            return error("Can't prepare the signature: " + e.getMessage());
        }
    }

    /** The DER signed attributes over the digest of the prepared field's byte ranges, to be signed. */
    @NonNull
    public NativeDataToSignResult getDataToSign(@NonNull String formFieldName, @NonNull NativeDataProvider dataProvider) {
        NativeHashAlgorithm hashAlgorithm = metadata.hashAlgorithm == null || metadata.hashAlgorithm == NativeHashAlgorithm.UNKNOWN
                ? NativeHashAlgorithm.SHA256 : metadata.hashAlgorithm;
        String hashName = NativeDocumentSigner.hashName(hashAlgorithm);
        try {
            byte[] document = dataProvider.read(dataProvider.getSize(), 0);
            int[] byteRange = byteRange(document, formFieldName);
            MessageDigest digest = MessageDigest.getInstance(hashName);
            digest.update(document, byteRange[0], byteRange[1]);
            digest.update(document, byteRange[2], byteRange[3]);
            byte[] signedAttributes = NativeDocumentSigner.signedAttributes(digest.digest(), certificates.get(0).certificate, hashName);
            return new NativeDataToSignResult(false, null, new NativeDataToSign(signedAttributes, new NativeSignerOptions(hashAlgorithm)));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            return new NativeDataToSignResult(true, new NativeDigitalSignatureError("Can't read the data to sign: " + e.getMessage()), null);
        }
    }

    /** Writes the signature container, hex encoded, into the room left for the field's contents. */
    @NonNull
    public NativeDigitalSignatureResult finishSignature(@NonNull String formFieldName, @NonNull byte[] signature,
            @NonNull NativeDataProvider dataProvider) {
        try {
            byte[] document = dataProvider.read(dataProvider.getSize(), 0);
            int[] byteRange = byteRange(document, formFieldName);
            byte[] hex = HexFormat.of().withUpperCase().formatHex(signature).getBytes(StandardCharsets.US_ASCII);
            if (hex.length > byteRange[2] - byteRange[1] - 2) return error("The signature is larger than the room left for it.");
            System.arraycopy(hex, 0, document, byteRange[1] + 1, hex.length);
            if (!dataProvider.write(document)) return error("The signed document could not be written.");
            return new NativeDigitalSignatureResult(false, null);
        } catch (IOException | RuntimeException e) {
            return error("Can't embed the signature: " + e.getMessage());
        }
    }

    /** The byte range of the signature of the named field in the document. */
    @NonNull
    private static int[] byteRange(@NonNull byte[] document, @NonNull String formFieldName) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(document)) {
            for (PDSignatureField field : pdf.getSignatureFields()) {
                if ((formFieldName.equals(field.getPartialName()) || formFieldName.equals(field.getFullyQualifiedName()))
                        && field.getSignature() != null) {
                    return field.getSignature().getByteRange();
                }
            }
        }
        throw new IOException("No prepared signature field named " + formFieldName + ".");
    }

    @NonNull
    private static NativeDigitalSignatureResult error(@NonNull String message) {
        return new NativeDigitalSignatureResult(true, new NativeDigitalSignatureError(message));
    }
}
