// Stand-in for the native PDF core: an X.509 certificate, parsed with the Java platform's certificate factory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public final class NativeX509Certificate {
    @NonNull final X509Certificate certificate;

    NativeX509Certificate(@NonNull X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Reads the certificates in the data (DER or PEM, one or a chain). CA certificates are left out
     * unless ALLOWCACERTIFICATES is given. Data that holds no certificate gives an empty list.
     */
    @NonNull
    public static ArrayList<NativeX509Certificate> createFromData(@NonNull byte[] data,
            @NonNull EnumSet<NativeX509ParseOptions> options) {
        ArrayList<NativeX509Certificate> result = new ArrayList<>();
        try {
            for (Certificate certificate : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(data))) {
                NativeX509Certificate nativeCertificate = new NativeX509Certificate((X509Certificate) certificate);
                if (!nativeCertificate.isCACertificate() || options.contains(NativeX509ParseOptions.ALLOWCACERTIFICATES)) {
                    result.add(nativeCertificate);
                }
            }
        } catch (CertificateException e) {
            // No certificate in the data.
        }
        return result;
    }

    public boolean isCACertificate() {
        return certificate.getBasicConstraints() >= 0;
    }

    /** Issued by its own subject and signed with its own key. */
    public boolean isSelfSigned() {
        if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    public NativePublicKey getPublicKey() {
        return new NativePublicKey(certificate.getPublicKey());
    }

    @NonNull
    public String getIssuerCN() {
        return commonName(getIssuerDN());
    }

    @NonNull
    public String getIssuerDN() {
        return certificate.getIssuerX500Principal().getName();
    }

    @NonNull
    public String getSubjectCN() {
        return commonName(getSubjectDN());
    }

    @NonNull
    public String getSubjectDN() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** The serial number as hexadecimal text. */
    @NonNull
    public byte[] getSerialNumber() {
        return certificate.getSerialNumber().toString(16).getBytes(StandardCharsets.UTF_8);
    }

    @NonNull
    public Date getValidFrom() {
        return certificate.getNotBefore();
    }

    @NonNull
    public Date getValidUntil() {
        return certificate.getNotAfter();
    }

    /** The CN of a distinguished name, or the whole name when it has none. */
    @NonNull
    private static String commonName(@NonNull String distinguishedName) {
        try {
            for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            // Not an RFC 2253 name.
        }
        return distinguishedName;
    }
}
