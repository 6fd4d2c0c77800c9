// Stand-in for the native PDF core: validates the digital signature of a signature field from the file its document was read from, with PDFBox and BouncyCastle.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collection;

public final class NativeDocumentSignatureValidator {
    private NativeDocumentSignatureValidator() {
    }

    /**
     * Validates the field's signature: ERROR when the file was changed after signing (the signed byte
     * ranges don't reach its end, or their digest or the CMS signature over it doesn't check out),
     * else VALID when the signer's certificate is in the trusted store or issued by one there,
     * else WARNING.
     */
    @NonNull
    public static NativeSignatureValidationResult validateSignature(@NonNull NativeFormField formField, @NonNull NativeKeystore trustedKeystore)
            throws IOException {
        PDSignature signature;
        synchronized (formField.document) {
            signature = formField.field instanceof PDSignatureField ? ((PDSignatureField) formField.field).getSignature() : null;
        }
        if (signature == null) throw new IOException("The form field holds no signature.");
        byte[] file = formField.provider.read();
        int[] byteRange = signature.getByteRange();
        String signerName = signature.getName();
        NativeSignatureValidationStatus status = NativeSignatureValidationStatus.ERROR;
        try {
            // The contents are the DER of the CMS container followed by the zeros of the unused space.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(file)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(file)).readObject()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
            if (signerName == null) signerName = new NativeX509Certificate(certificate).getSubjectCN();
            if (byteRange.length == 4 && (long) byteRange[2] + byteRange[3] == file.length
                    && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
                status = isTrusted(certificate, trustedKeystore) ? NativeSignatureValidationStatus.VALID : NativeSignatureValidationStatus.WARNING;
            }
        } catch (CMSException | GeneralSecurityException | OperatorCreationException | RuntimeException e) {
            // A digest or signature that doesn't check out, or contents that are no CMS container.
        }
        return new NativeSignatureValidationResult(status, signerName, signature.getSignDate() == null ? null : signature.getSignDate().getTime());
    }

    private static boolean isTrusted(@NonNull X509Certificate certificate, @NonNull NativeKeystore trustedKeystore) {
        synchronized (trustedKeystore) {
            for (NativeX509Certificate trusted : trustedKeystore.certificates) {
                if (trusted.certificate.equals(certificate)) return true;
                if (!trusted.certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) continue;
                try {
                    certificate.verify(trusted.certificate.getPublicKey());
                    return true;
                } catch (GeneralSecurityException e) {
                    // Not issued by this one.
                }
            }
        }
        return false;
    }
}
