// Stand-in for a time stamp authority (RFC 3161), the server the SDK posts time stamp requests to:
// a small HTTP server on 127.0.0.1 that answers each request with a token signed by its own key
// (BouncyCastle's TimeStampResponseGenerator). Its port is the one given, or a free one for 0.
package com.pspdfkit.stubs;

import androidx.annotation.NonNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The constructor builds a self-signed RSA certificate, valid for one day and marked for time
 * stamping, and a token generator around it, then starts the server. Each request that answer
 * handles is signed with that key and gets the next serial number, starting at 1. close stops the
 * server at once.
 */
public final class LocalTimestampAuthority implements AutoCloseable {
    @NonNull private final HttpServer server;
    @NonNull private final X509Certificate certificate;
    @NonNull private final TimeStampResponseGenerator generator;
    @NonNull private final AtomicLong serialNumber = new AtomicLong(1);

    /** Starts the authority on 127.0.0.1 at the port (0 for a free one) with a new key and certificate. */
    public LocalTimestampAuthority(int port) throws IOException, GeneralSecurityException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keys = keyPairGenerator.generateKeyPair();
            X500Name name = new X500Name("CN=Local Time Stamp Authority");
            Date now = new Date();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                    new Date(now.getTime() - 60_000), new Date(now.getTime() + 86_400_000L), name, keys.getPublic());
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
            TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
                    new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
                    new ASN1ObjectIdentifier("1.3.6.1.4.1.0.1"));
            tokenGenerator.addCertificates(new JcaCertStore(List.of(certificate)));
            generator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
        } catch (OperatorCreationException | TSPException e) {
            throw new GeneralSecurityException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The URL to post time stamp requests to. */
    @NonNull
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The certificate that signs the tokens. */
    @NonNull
    public X509Certificate getCertificate() {
        return certificate;
    }

    private void answer(@NonNull HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
            TimeStampResponse response = generator.generateGrantedResponse(request,
                    BigInteger.valueOf(serialNumber.getAndIncrement()), new Date());
            body = response.getEncoded();
        } catch (Exception e) {
            // RFC 3161 has a server report a refused request as a time stamp response with a
            // rejection status, but this stub answers any failure with HTTP 400 and the exception
            // text as the body.
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
