/*
 * Exercises the SDK's digital signature API on files built for each test. PDFBox writes a one-page
 * PDF with one unsigned field, and BouncyCastle makes a fresh RSA key and a self-signed
 * certificate. After signing, PDFBox and BouncyCastle read the file back to check the byte range
 * and verify the CMS signature. Three tests sign by different paths: a PKCS#12 signer unlocked by
 * password, a contained-signatures signer that builds PKCS#7 contents, and SigningManager with a
 * CAdES signature time-stamped by a local authority. A fourth test adds a PEM certificate to the
 * trusted store. SDK start-up runs before each test, and the license override and trusted
 * certificates are reset after it.
 */
package com.pspdfkit.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.signatures.DigitalSignatureMetadata;
import com.pspdfkit.signatures.DigitalSignatureType;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.SignatureMetadata;
import com.pspdfkit.signatures.SigningManager;
import com.pspdfkit.signatures.TrustedKeyStore;
import com.pspdfkit.signatures.contents.PKCS7SignatureContents;
import com.pspdfkit.signatures.contents.SignatureContents;
import com.pspdfkit.signatures.signers.ContainedSignaturesSigner;
import com.pspdfkit.signatures.signers.InteractiveSigner;
import com.pspdfkit.signatures.signers.Pkcs12Signer;
import com.pspdfkit.signatures.signers.SignerOptions;
import com.pspdfkit.signatures.timestamp.TimestampData;
import com.pspdfkit.stubs.LocalTimestampAuthority;

import kotlin.Unit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Digital signatures through the SDK's API: legacy signing, signing with a time stamp, trusted certificates. */
@RunWith(RobolectricTestRunner.class)
public class DigitalSignaturesTest {
    /**
     * Gives each test a fresh directory, removed afterwards, for the unsigned, signed and key
     * files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The SDK's start-up, as the viewer runs it at its first use. */
    @Before
    public void initialize() {
        // Runs before every test, so the document loader and the signers below are used only after
        // SDK start-up.
        SdkInitializer.ensureInitialized(context);
    }

    @After
    public void restore() {
        // Setting features back to null drops the override that licenseAllowsAll installs.
        // Clearing the trusted store stops the certificate added by
        // certificateFromAPemStreamIsTrusted from leaking into later tests and upsetting its count
        // of one.
        Modules.features = null;
        TrustedKeyStore.INSTANCE.clearTrustedCertificates();
    }

    private static void licenseAllowsAll() {
        // Answers true for every NativeLicenseFeatures, so any license check made through
        // Modules.features passes during signing.
        Modules.features = new Features() {
            @Override
            public boolean hasLicenseFeature(NativeLicenseFeatures feature) {
                return true;
            }
        };
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA pair on each call gives every test its own key and certificate.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate for the key, made with BouncyCastle. */
    private static X509Certificate certificate(KeyPair keys, String name) throws Exception {
        X500Name subject = new X500Name("CN=" + name);
        Date now = new Date();
        // Subject and issuer are the same name, and the certificate is signed with the pair's own
        // private key using SHA256withRSA, which makes it self-signed. The serial is the current
        // time in milliseconds. Validity runs from 60_000 ms (one minute) before now to 86_400_000
        // ms (one day) after, so a clock a few seconds off still sees the certificate as valid.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()),
                new Date(now.getTime() - 60_000), new Date(now.getTime() + 86_400_000L), subject, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** A one-page PDF with the unsigned signature field "Signature1". */
    private File makePdfWithSignatureField() throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so this helper can run only
        // once per test.
        File file = folder.newFile("unsigned.pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pdf.addPage(page);
            PDAcroForm form = new PDAcroForm(pdf);
            pdf.getDocumentCatalog().setAcroForm(form);
            PDSignatureField field = new PDSignatureField(form);
            field.setPartialName("Signature1");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            // Per PDFBox's x, y, width, height, the widget spans (50, 50) to (250, 110) in PDF
            // points on the page.
            widget.setRectangle(new PDRectangle(50, 50, 200, 60));
            widget.setPage(page);
            // The widget goes into the page's annotation list and the field into the AcroForm's
            // field list, so the field is reachable from both the page and the form.
            page.getAnnotations().add(widget);
            form.getFields().add(field);
            pdf.save(file);
        }
        return file;
    }

    private SignatureFormField signatureField(File pdf) throws Exception {
        PdfDocument document = PdfDocumentLoader.openDocument(context, Uri.fromFile(pdf));
        // The field has no parent, so its fully qualified name is just its partial name,
        // Signature1. The cast assumes the SDK reports it as a signature field.
        return (SignatureFormField) document.getFormProvider().getFormFieldWithFullyQualifiedName("Signature1");
    }

    /** Checks with PDFBox and BouncyCastle that the file is signed by the certificate over all but its contents. */
    private static SignerInformation verifySigned(File signed, X509Certificate signer) throws Exception {
        byte[] bytes = Files.readAllBytes(signed.toPath());
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            PDSignature signature = pdf.getLastSignatureDictionary();
            // The byte range has four numbers: start and length of the signed part before the
            // contents, then start and length of the signed part after them.
            int[] byteRange = signature.getByteRange();
            assertEquals(0, byteRange[0]);
            // Together, these checks require the two signed parts to cover the whole file except
            // the contents hex string, with its < and > delimiters at the edges of the gap. For
            // example, with [0, 1000, 9194, 306] the file is 9500 bytes, byte 1000 is '<' and byte
            // 9193 is '>'.
            assertEquals(bytes.length, byteRange[2] + byteRange[3]);
            assertEquals('<', bytes[byteRange[1]]);
            assertEquals('>', bytes[byteRange[2] - 1]);
            // The contents are the DER of the CMS container followed by the zeros of the unused space.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(bytes)).readObject()));
            // Only the first signer info is examined.
            SignerInformation signerInfo = cms.getSignerInfos().getSigners().iterator().next();
            // verify checks the content digest and the signature value against the given
            // certificate, so a wrong key or any changed byte inside the signed parts fails the
            // test.
            assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));
            // Returned so callers can inspect unsigned attributes such as the time stamp token.
            return signerInfo;
        }
    }

    @Test
    public void legacyPkcs12SignerWritesASignedFile() throws Exception {
        licenseAllowsAll();
        KeyPair keys = keyPair();
        X509Certificate certificate = certificate(keys, "Legacy Signer");
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        // The key entry and the store share one password, and the signer's listener below unlocks
        // with the same value.
        p12.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[] {certificate});
        File p12File = folder.newFile("signer.p12");
        // Written to disk because Pkcs12Signer reads the store from a file URI.
        try (FileOutputStream out = new FileOutputStream(p12File)) {
            p12.store(out, "secret".toCharArray());
        }

        Pkcs12Signer signer = new Pkcs12Signer("Legacy Signer", Uri.fromFile(p12File));
        // When the signer asks for interaction, the listener answers by unlocking the key with the
        // store password. The error and success callbacks are left empty, so a failure shows only
        // through the completable or the checks that follow.
        signer.setLoadingFeedbackListener(new InteractiveSigner.LoadingFeedbackListener() {
            @Override
            public void onError(String errorDescription, Throwable exception) {
            }

            @Override
            public void onInteractionRequired(InteractionRequiredEvent event) {
                signer.unlockPrivateKeyWithPassword("secret");
            }

            @Override
            public void onSuccess() {
            }
        });
        File signed = new File(folder.getRoot(), "signed.pdf");
        try (FileOutputStream out = new FileOutputStream(signed)) {
            // signatureReason goes into the signature dictionary and is read back below as its
            // Reason entry.
            SignerOptions options = new SignerOptions.Builder(signatureField(makePdfWithSignatureField()), out)
                    .signatureMetadata(new SignatureMetadata.Builder().signatureReason("Approved").build())
                    .build();
            // blockingAwait keeps the output stream open until signing completes; only then may
            // try-with-resources close it.
            signer.signFormFieldAsync(options).blockingAwait();
        }

        verifySigned(signed, certificate);
        try (PDDocument pdf = Loader.loadPDF(signed)) {
            assertEquals("Approved", pdf.getLastSignatureDictionary().getReason());
        }
    }

    @Test
    public void containedSignaturesSignerEmbedsContentsThatVerify() throws Exception {
        licenseAllowsAll();
        KeyPair keys = keyPair();
        X509Certificate certificate = certificate(keys, "Contained Signer");
        KeyStore.PrivateKeyEntry key = new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {certificate});
        // The anonymous subclass supplies detached PKCS#7 contents, hashed with SHA-256 and signed
        // by the in-memory key entry, instead of loading a key file.
        ContainedSignaturesSigner signer = new ContainedSignaturesSigner(context, "Contained Signer") {
            @Override
            protected SignatureContents prepareSignatureContents(SignerOptions signerOptions, File preparedDocumentFile,
                    PdfDocument preparedDocument, SignatureFormField signatureFormField) {
                try {
                    return new PKCS7SignatureContents(signatureFormField, key, HashAlgorithm.SHA256, FilterSubtype.ADOBE_PKCS7_DETACHED);
                } catch (CertificateEncodingException e) {
                    // The override declares no checked exceptions, so the certificate encoding
                    // failure is wrapped in an unchecked one.
                    throw new IllegalStateException(e);
                }
            }
        };
        File signed = new File(folder.getRoot(), "contained.pdf");
        try (FileOutputStream out = new FileOutputStream(signed)) {
            signer.signFormFieldAsync(new SignerOptions.Builder(signatureField(makePdfWithSignatureField()), out).build()).blockingAwait();
        }

        // The same certificate that made the key entry must verify the embedded contents.
        verifySigned(signed, certificate);
    }

    @Test
    public void signingManagerSignsWithATimeStampFromTheLocalAuthority() throws Exception {
        licenseAllowsAll();
        KeyPair keys = keyPair();
        X509Certificate certificate = certificate(keys, "Current Signer");
        File signed = new File(folder.getRoot(), "signed-with-timestamp.pdf");
        AtomicReference<Object> outcome = new AtomicReference<>();
        // try-with-resources keeps the authority open until after the token checks, which still
        // need its certificate.
        try (LocalTimestampAuthority authority = new LocalTimestampAuthority(0)) {
            // The TimestampData points at the local authority's URL, so the time stamp requested
            // during signing comes from it.
            DigitalSignatureMetadata metadata = new DigitalSignatureMetadata(null, null, HashAlgorithm.SHA256, "Approved", "Office",
                    null, new TimestampData(authority.getUrl()));
            // Fully qualified because the imported SignerOptions is the builder-based one from the
            // signers package used by the first two tests.
            com.pspdfkit.signatures.SignerOptions options = new com.pspdfkit.signatures.SignerOptions(
                    signatureField(makePdfWithSignatureField()), Uri.fromFile(signed), List.of(certificate), keys.getPrivate(), null, metadata, false);
            // The callbacks are Kotlin functions, so each Java lambda returns Unit.INSTANCE. They
            // record either the error or the string signed in outcome.
            SigningManager.signDocument(context, options, DigitalSignatureType.CADES, null,
                    error -> { outcome.set(error); return Unit.INSTANCE; },
                    () -> { outcome.set("signed"); return Unit.INSTANCE; });
            // Polls at most 300 times, 20 ms apart, for about 6 seconds in all. Each pass idles
            // the Robolectric main looper so callbacks posted there run, and the loop stops as
            // soon as either callback has fired.
            for (int i = 0; i < 300 && outcome.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A timeout leaves null here, and an error leaves the error object, so both fail this
            // comparison.
            assertEquals("signed", outcome.get());

            SignerInformation signerInfo = verifySigned(signed, certificate);
            // The time stamp token travels as an unsigned attribute of the signer info, under the
            // signature time stamp token identifier.
            Attribute tokenAttribute = signerInfo.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(tokenAttribute.getAttrValues().getObjectAt(0)));
            // validate fails unless the token was signed with the authority's certificate.
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(authority.getCertificate()));
            // The token's message imprint must equal the SHA-256 digest of the signature value,
            // which ties the time stamp to this particular signature.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signerInfo.getSignature()),
                    token.getTimeStampInfo().getMessageImprintDigest());
        }
    }

    @Test
    public void certificateFromAPemStreamIsTrusted() throws Exception {
        X509Certificate certificate = certificate(keyPair(), "Trusted Root");
        StringWriter pem = new StringWriter();
        // Closing the PEM writer before the string is read flushes the complete PEM text into it.
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(certificate);
        }

        // US-ASCII is enough because PEM is base64 text between header and footer lines.
        SignatureManager.addTrustedCertificate(new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII)));

        // A count of exactly one after a single add depends on restore clearing the store after
        // each test. SignatureManager and TrustedKeyStore.INSTANCE both report that one
        // certificate, equal to the one written.
        assertEquals(1, SignatureManager.getTrustedCertificates().size());
        assertEquals(certificate, TrustedKeyStore.INSTANCE.getTrustedCertificates().get(0));
    }
}
