/*
 * Stand-in server (not the maker's services): the RA. One RA profile; clients added from its
 * entities, approved, and given certificates made from their CSRs by the stand-in SM2 CA, which
 * also revokes them. Every call carries the identity certificate and an SM3withSM2 signature over
 * the request body made with the identity key; other calls are refused.
 */
package cn.com.ixvolio.standin;

import static cn.com.ixvolio.standin.StandInServer.BC;
import static cn.com.ixvolio.standin.StandInServer.b64;
import static cn.com.ixvolio.standin.StandInClient.json;
import static cn.com.ixvolio.standin.StandInClient.str;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.spongycastle.util.encoders.Base64;

class StandInRa {

    static final String RA_ID = "ra-ccms";
    /** The profile's entities: name, short name, default value; each needs a value. */
    private static final String[][] ENTITIES = {
            {"CN", "s_name", null}, {"O", "s_org", "CCMS Stand-in"}, {"C", "s_country", "CN"}};

    /** Client id to {subject, approved, cse}. */
    private final Map<String, Object[]> clients = new HashMap<>();
    /** Serial of every certificate the CA issued, true once revoked. */
    private final Map<BigInteger, Boolean> issued = new HashMap<>();
    final KeyPair caKey = StandInServer.sm2KeyPair();
    final X509Certificate caCert = StandInServer.build(new X500Name("CN=CCMS Stand-in CA,O=CCMS Stand-in,C=CN"),
            caKey.getPublic(), 3650, KeyUsage.keyCertSign | KeyUsage.cRLSign, true, null, caKey.getPrivate());
    final KeyPair identityKey = StandInServer.sm2KeyPair();
    final X509Certificate identityCert = issue(new X500Name("CN=CCMS RA Operator,O=CCMS Stand-in,C=CN"),
            identityKey.getPublic(), 3650, KeyUsage.digitalSignature);

    StandInRa() throws Exception {
    }

    synchronized X509Certificate issue(X500Name subject, PublicKey key, int days, int keyUsage) throws Exception {
        X509Certificate cert = StandInServer.build(subject, key, days, keyUsage, false, caCert, caKey.getPrivate());
        issued.put(cert.getSerialNumber(), false);
        return cert;
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 401;
        JsonObject out;
        try {
            String cert = ex.getRequestHeaders().getFirst("X-Identity-Cert");
            String sig = ex.getRequestHeaders().getFirst("X-Signature");
            Signature signature = Signature.getInstance("SM3withSM2", BC);
            signature.initVerify(identityCert.getPublicKey());
            signature.update(body);
            if (cert == null || sig == null || !Arrays.equals(Base64.decode(cert), identityCert.getEncoded())) {
                out = answer("unknown identity certificate");
            } else if (!signature.verify(Base64.decode(sig))) {
                out = answer("identity signature does not verify");
            } else {
                status = 200;
                JsonObject in = StandInServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                out = call(ex.getRequestURI().getPath().substring("/ra/".length()), in);
            }
        } catch (Exception e) {
            status = 400;
            out = answer("bad request: " + e);
        }
        StandInServer.send(ex, status, out);
    }

    /** An answer: failed with the error message, or not failed (error null) with the pairs. */
    private static JsonObject answer(String error, Object... pairs) {
        JsonObject o = json(pairs);
        o.addProperty("failed", error != null);
        o.add("errorMessages", StandInServer.GSON.toJsonTree(
                error == null ? Collections.emptyList() : Collections.singletonList(error)));
        return o;
    }

    private synchronized JsonObject call(String op, JsonObject in) throws Exception {
        if (op.equals("get") || op.equals("client/add")) {
            if (!RA_ID.equals(str(in, "raId"))) {
                return answer("unknown raId " + str(in, "raId"));
            }
            return op.equals("get") ? answer(null, "id", RA_ID, "entitySet", Arrays.stream(ENTITIES)
                    .map(e -> json("name", e[0], "shortName", e[1], "value", e[2])).toArray()) : add(in);
        }
        if (op.equals("crt/revoke")) {
            return revoke(str(in, "certificate"));
        }
        String clientId = str(in, "clientId");
        Object[] client = clients.get(String.valueOf(clientId));
        if (client == null) {
            return answer("unknown client " + clientId);
        }
        switch (op) {
            case "client/gencsr":
                return answer(null, "ajaxResponse", json("status", 0, "action", "gencsr", "api", str(in, "api"),
                        "containername", clientId, "keyType", "SM2", "keyLength", 256, "subject", client[0].toString())
                        .toString());
            case "client/cse":
                client[2] = str(in, "cse");
                return answer(null);
            case "client/approve":
                client[1] = true;
                return answer(null);
            case "client/issue":
                return client[1] == null ? answer("client " + clientId + " is not approved") : issue(client, in);
            default:
                return answer("unknown call " + op);
        }
    }

    private JsonObject add(JsonObject in) {
        Map<String, String> values = new HashMap<>();
        for (JsonElement e : in.getAsJsonArray("entities")) {
            values.put(str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "value"));
        }
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
        for (String[] entity : ENTITIES) {
            String value = values.get(entity[0]);
            if (value == null || value.trim().isEmpty()) {
                return answer("entity " + entity[0] + " has no value");
            }
            subject.addRDN(BCStyle.INSTANCE.attrNameToOID(entity[0]), value);
        }
        String id = "c" + new BigInteger(64, StandInServer.RANDOM).toString(16);
        clients.put(id, new Object[] {subject.build(), null, null});
        return answer(null, "id", id);
    }

    private JsonObject issue(Object[] client, JsonObject in) throws Exception {
        Matcher m = Pattern.compile("([1-9]\\d{0,3})([ymd])").matcher(String.valueOf(str(in, "validity")));
        if (!m.matches()) {
            return answer("bad validity " + str(in, "validity") + ", e.g. 1y, 6m, 30d");
        }
        int days = Integer.parseInt(m.group(1)) * ("y".equals(m.group(2)) ? 365 : "m".equals(m.group(2)) ? 30 : 1);
        JsonObject request = in.getAsJsonObject("request");
        PublicKey key;
        try {
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(Base64.decode(str(request, "csr")));
            if (!csr.isSignatureValid(
                    new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getSubjectPublicKeyInfo()))) {
                return answer("CSR signature does not verify");
            }
            key = csr.setProvider(BC).getPublicKey();
        } catch (Exception e) {
            return answer("bad CSR: " + e.getMessage());
        }
        boolean doubleCert = in.get("doubleCert").getAsBoolean();
        if (doubleCert && "RSA".equals(key.getAlgorithm())) {
            return answer("double certificates need an SM2 key");
        }
        X500Name subject = (X500Name) client[0];
        X509Certificate sign = issue(subject, key, days, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        String encCert = null;
        String encKey = null;
        if (doubleCert) {
            KeyPair enc = StandInServer.sm2KeyPair();
            encCert = b64(issue(subject, enc.getPublic(), days, KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
            // The encryption private key (PKCS#8) goes to the browser enveloped to the signing key with SM2.
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key), StandInServer.RANDOM));
            byte[] pkcs8 = enc.getPrivate().getEncoded();
            encKey = Base64.toBase64String(engine.processBlock(pkcs8, 0, pkcs8.length));
        }
        client[1] = null;
        JsonObject ajax = json("status", 0, "action", "install", "api", str(request, "api"), "doubleCert", doubleCert,
                "signCert", b64(sign), "encCert", encCert, "encPrivateKey", encKey, "caCert", b64(caCert));
        return answer(null, "ajaxResponse", ajax.toString(), "sigCertificate", b64(sign));
    }

    private JsonObject revoke(String b64Cert) {
        BigInteger serial;
        try {
            X509Certificate cert = CertificateConverter.fromBase64(b64Cert);
            cert.verify(caKey.getPublic(), BC);
            serial = cert.getSerialNumber();
        } catch (Exception e) {
            return answer("not a certificate of this CA");
        }
        if (!Boolean.FALSE.equals(issued.get(serial))) {
            return answer("certificate " + serial.toString(16) + (issued.containsKey(serial) ? " is already revoked"
                    : " was not issued here"));
        }
        issued.put(serial, true);
        return answer(null);
    }
}
