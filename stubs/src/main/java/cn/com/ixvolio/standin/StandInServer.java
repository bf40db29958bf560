/*
 * Stand-in server (not the maker's services): plays the signing (PCS), verification (SVS), RA and
 * SMS services on 127.0.0.1 with keys and a CA made at start; state lives in memory. PCS, SVS and
 * RA share one HTTP port; SMS answers the SMS SDK on the next port (both free ports for port 0).
 */
package cn.com.ixvolio.standin;

import static cn.com.ixvolio.standin.StandInClient.json;
import static cn.com.ixvolio.standin.StandInClient.str;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.util.encoders.Base64;

public class StandInServer {

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String HOST = "127.0.0.1";

    private final KeyPair pcsKey = sm2KeyPair();
    private final StandInRa ra = new StandInRa();
    private final X509Certificate pcsCert = ra.issue(new X500Name("CN=CCMS PCS Signer,O=CCMS Stand-in,C=CN"),
            pcsKey.getPublic(), 365, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
    private final ExecutorService executor = Executors.newFixedThreadPool(6);
    private final HttpServer http;
    private final StandInSms sms;

    private StandInServer(int port, Path outbox) throws Exception {
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/pcs/sign", ex -> answer(ex, this::pcsSign));
        http.createContext("/svs/pkcs1", ex -> answer(ex, this::svsPkcs1));
        http.createContext("/svs/pkcs7", ex -> answer(ex, this::svsPkcs7));
        http.createContext("/ra/", ra::handle);
        http.setExecutor(executor);
        try {
            sms = new StandInSms(port == 0 ? 0 : port + 1, outbox, executor);
        } catch (IOException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        http.start();
    }

    /** Starts on port (SMS on port + 1; 0: free ports), the SMS outbox file in the temp folder. */
    public static StandInServer start(int port) throws Exception {
        return start(port, Paths.get(System.getProperty("java.io.tmpdir"), "ccms-standin-sms-outbox.txt"));
    }

    /** As start(port), appending each SMS to outbox (null: memory and stdout only). */
    public static StandInServer start(int port, Path outbox) throws Exception {
        return new StandInServer(port, outbox);
    }

    public void stop() {
        http.stop(0);
        sms.stop();
        executor.shutdownNow();
    }

    public int getPort() { return http.getAddress().getPort(); }
    public int getSmsPort() { return sms.port(); }
    public String getPcsHost() { return HOST; }
    public String getPcsPort() { return String.valueOf(getPort()); }
    public String getPcsKid() { return "ccms-sign"; }
    public String getPcsPassword() { return "standin-pin"; }
    /** Base64 DER certificate of the PCS key (SM2), issued by the stand-in CA. */
    public String getPcsCertificate() { return b64(pcsCert); }
    public String getSvsHost() { return HOST; }
    public String getSvsPort() { return String.valueOf(getPort()); }
    public String getRaUrl() { return "http://" + HOST + ":" + getPort() + "/ra"; }
    public String getRaIdentityCert() { return b64(ra.identityCert); }
    public String getRaIdentityPrivateKey() { return Base64.toBase64String(ra.identityKey.getPrivate().getEncoded()); }
    public String getRaId() { return StandInRa.RA_ID; }
    public String getSmsProduct() { return "Dysmsapi"; }
    public String getSmsDomain() { return HOST + ":" + getSmsPort(); }
    public String getSmsAccessKey() { return StandInSms.ACCESS_KEY; }
    public String getSmsAccessSecret() { return "standin-access-secret"; }
    public String getSmsRegionId() { return "cn-hangzhou"; }
    public String getSmsSignName() { return "CCMS"; }
    public Path getSmsOutboxFile() { return sms.outbox; }
    /** The SMS sent so far, oldest first: maps with time, phone, templateCode, templateParam, signName. */
    public List<Map<String, String>> getSmsOutbox() { return sms.sent(); }
    /** The "code" template parameter of the last SMS sent to phone, or null. */
    public String lastSmsCode(String phone) { return sms.lastCode(phone); }

    /** Arguments: [port, default 9090] [SMS outbox file]. */
    public static void main(String[] args) throws Exception {
        StandInServer s = args.length > 1 ? start(Integer.parseInt(args[0]), Paths.get(args[1]))
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("CCMS stand-in server: PCS, SVS, RA on port " + s.getPort() + ", SMS on port "
                + s.getSmsPort() + ", SMS outbox " + s.getSmsOutboxFile() + "\n/admin/pcs host=" + HOST + " port="
                + s.getPort() + " kid=" + s.getPcsKid() + " password=" + s.getPcsPassword() + "\n/admin/svs host="
                + HOST + " port=" + s.getPort() + "\n/admin/ra url=" + s.getRaUrl() + " raId=" + s.getRaId()
                + "\n/admin/ra identityCert=" + s.getRaIdentityCert() + "\n/admin/ra identityPrivateKey="
                + s.getRaIdentityPrivateKey() + "\n/admin/sms product=" + s.getSmsProduct() + " domain="
                + s.getSmsDomain() + " accessKey=" + s.getSmsAccessKey() + " accessSecret=" + s.getSmsAccessSecret()
                + " regionId=" + s.getSmsRegionId() + " signName=" + s.getSmsSignName());
        Thread.currentThread().join();
    }

    // PCS and SVS: a JSON request in, {message[, signature]} out, the HTTP status telling the outcome.

    interface Handler {
        JsonObject handle(JsonObject in, int[] status) throws Exception;
    }

    private void answer(HttpExchange ex, Handler handler) throws IOException {
        int[] status = {200};
        JsonObject out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = handler.handle(GSON.fromJson(body, JsonObject.class), status);
        } catch (Exception e) {
            status[0] = 400;
            out = json("message", "bad request: " + e.getMessage());
        }
        send(ex, status[0], out);
    }

    private JsonObject pcsSign(JsonObject in, int[] status) throws GeneralSecurityException {
        if (!getPcsKid().equals(str(in, "kid")) || !"kid".equals(str(in, "idType"))) {
            status[0] = 404;
            return json("message", "no key with kid " + str(in, "kid"));
        }
        if (!getPcsPassword().equals(str(in, "password"))) {
            status[0] = 403;
            return json("message", "wrong password for kid " + str(in, "kid"));
        }
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(pcsKey.getPrivate());
        signature.update(Base64.decode(str(in, "data")));
        return json("message", "OK", "signature", Base64.toBase64String(signature.sign()));
    }

    private JsonObject svsPkcs1(JsonObject in, int[] status) throws Exception {
        X509Certificate cert = CertificateConverter.fromBase64(str(in, "certificate"));
        cert.checkValidity();
        PublicKey key = cert.getPublicKey();
        Signature signature = Signature.getInstance("RSA".equals(key.getAlgorithm()) ? "SHA1withRSA" : "SM3withSM2", BC);
        signature.initVerify(key);
        signature.update(str(in, "data").getBytes(StandardCharsets.UTF_8));
        if (in.get("hashed").getAsBoolean() || !signature.verify(Base64.decode(str(in, "signature")))) {
            status[0] = 400;
            return json("message", "signature does not verify");
        }
        return json("message", "OK");
    }

    private JsonObject svsPkcs7(JsonObject in, int[] status) throws Exception {
        CMSSignedData signedData = new CMSSignedData(Base64.decode(str(in, "pkcs7")));
        status[0] = 400;
        if (signedData.getSignedContent() == null || signedData.getSignerInfos().size() == 0) {
            return json("message", "not an attached SignedData with signers");
        }
        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            Collection<?> certs = signedData.getCertificates().getMatches(signer.getSID());
            X509CertificateHolder cert = certs.isEmpty() ? null : (X509CertificateHolder) certs.iterator().next();
            if (cert == null || !cert.isValidOn(new Date())
                    || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                return json("message", "a signer does not verify against its certificate");
            }
        }
        status[0] = 200;
        return json("message", "OK");
    }

    // Helpers shared with the RA and SMS parts.

    static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static KeyPair sm2KeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    static String b64(X509Certificate cert) {
        try {
            return Base64.toBase64String(cert.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate signed with SM3withSM2 by issuerKey; self-signed when issuerCert is null. */
    static X509Certificate build(X500Name subject, PublicKey key, int days, int keyUsage, boolean ca,
                                 X509Certificate issuerCert, PrivateKey issuerKey) throws Exception {
        Date notBefore = new Date(System.currentTimeMillis() - 60_000L);
        X500Name issuer = issuerCert == null ? subject
                : X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM).setBit(63),
                notBefore, new Date(notBefore.getTime() + days * 86_400_000L), subject, key);
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
        builder.addExtension(Extension.authorityKeyIdentifier, false,
                utils.createAuthorityKeyIdentifier(issuerCert == null ? key : issuerCert.getPublicKey()));
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(issuerKey)));
    }
}
