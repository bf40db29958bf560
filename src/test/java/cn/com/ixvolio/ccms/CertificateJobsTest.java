/*
 * Exercises the certificate lifecycle against the services that ServicesTestBase configures. A
 * user issues an application and creates it from a CSR. The phone-side endpoints fetch the
 * PCS-signed application data and post an endorser's PKCS#7 authorisation together with the
 * challenge code. The user then installs and updates the certificate, and the endorser lists and
 * revokes it through a QR code whose challenge the endorser signs. A second test covers endorser
 * login by QR: the phone posts a signed challenge, checkLogin is polled, and doLogin stores the
 * certificate in the user's session under a new session id.
 */
package cn.com.ixvolio.ccms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTCTime;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Apply, authorise by phone, install, update, then list and revoke as the endorser.
 */
class CertificateJobsTest extends ServicesTestBase {

    /**
     * One key pair per test instance: it signs every authorisation and revoke challenge, and its
     * certificate is the identity placed in endorser sessions.
     */
    private final KeyPair endorserKeys;
    private final X509Certificate endorserCert;

    CertificateJobsTest() throws Exception {
        endorserKeys = TestCrypto.sm2();
        endorserCert = TestCrypto.cert(endorserKeys, "endorser");
    }

    private String json(MockHttpServletRequestBuilder request) throws Exception {
        // Decoding explicitly as UTF-8 keeps the Chinese text in the JSON intact, whatever charset
        // the response declares.
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** The phone app's PKCS7 over the nonce: validity and the purposes granted. */
    private String authorisation(String nonce) throws Exception {
        // The signed content is a DER sequence of the nonce bytes, two UTCTime bounds matching the
        // notBefore and notAfter sent on issue, and a nested sequence of granted OIDs holding just
        // 1.2.1.
        byte[] content = new DERSequence(new ASN1Encodable[] {new DEROctetString(Base64.getDecoder().decode(nonce)),
                new DERUTCTime("250101000000Z"), new DERUTCTime("271231235959Z"),
                new DERSequence(new ASN1ObjectIdentifier("1.2.1"))}).getEncoded();
        return TestCrypto.b64(TestCrypto.pkcs7(endorserKeys, endorserCert, content));
    }

    /** Issue and create: returns {nonce, challengeCode}. */
    private String[] apply(MockHttpSession user, KeyPair keys) throws Exception {
        // The nonce returned by issue is the key for every later call about this application.
        String nonce = JsonPath.read(json(post("/user/issue").session(user).param("type", "1").param("name", "张三")
                .param("idNoType", "0").param("idNo", "110101199001011234").param("notBefore", "2025-01-01")
                .param("notAfter", "2027-12-31").param("oid", "1.2.1")), "$.nonce");
        // Create binds the CSR to the nonce, and its JSON holds a QR PNG in url plus the challenge
        // code the phone must send back.
        String created = json(post("/user/create").session(user).param("nonce", nonce)
                .param("csr", TestCrypto.csr(keys, "张三")).param("tokeninfo", "token"));
        assertNotNull(scan(JsonPath.read(created, "$.url")));
        return new String[] {nonce, JsonPath.read(created, "$.challengeCode")};
    }

    @Test
    void applyAuthoriseInstallUpdateThenRevoke() throws Exception {
        // 1.2.1 must exist in tb_oid, because both issue and the authorisation refer to it.
        jdbc.update("insert into tb_oid (oid, value, enable) values ('1.2.1', '投标', 1)");
        MockHttpSession user = user("alice", "13900000011");
        KeyPair keys = TestCrypto.sm2();

        byte[] mismatched = Base64.getDecoder().decode(TestCrypto.csr(keys, "x"));
        // Flipping one bit near the end of the DER CSR changes its trailing signature bits, and
        // create answers with the mismatch error.
        mismatched[mismatched.length - 3] ^= 1;
        // For type 2, the values "a" and "b" for notBefore and notAfter are accepted and a
        // container name is still returned.
        String issued = json(post("/user/issue").session(user).param("type", "2").param("name", "Org").param("code", "9111")
                .param("notBefore", "a").param("notAfter", "b").param("oid", "1.2.1"));
        assertTrue(issued.contains("\"containername\""), issued);
        mvc.perform(post("/user/create").session(user).param("nonce", (String) JsonPath.read(issued, "$.nonce")).param("csr", TestCrypto.b64(mismatched)))
                .andExpect(jsonPath("$.error").value("CSR不匹配"));

        String[] applied = apply(user, keys);
        String nonce = applied[0];
        Map<String, String> info = JsonPath.read(json(post("/ext/getApplyInfo").param("nonce", nonce)), "$.data");
        // The data string is verified with SM3withSM2 against the PCS certificate's public key,
        // which shows that the service signs exactly that text.
        Signature pcs = Signature.getInstance("SM3withSM2", TestCrypto.SC);
        pcs.initVerify(CertificateConverter.fromBase64(services.getPcsCertificate()).getPublicKey());
        pcs.update(info.get("data").getBytes("UTF-8"));
        assertTrue(pcs.verify(Base64.getDecoder().decode(info.get("signature"))));
        assertTrue(info.get("data").contains("\"idNo\":\"110101199001011234\"") && info.get("data").contains("\"digest\""));

        // A wrong challenge code is refused with its own message even though the PKCS#7 is valid.
        mvc.perform(post("/ext/endorser").param("pkcs7", authorisation(nonce)).param("challengeCode", "000000"))
                .andExpect(jsonPath("$.msg").value("\u6311\u6218\u7801\u9519\u8bef"));
        // Replacing "A" with "B" corrupts the Base64 PKCS#7, which yields code -1.
        mvc.perform(post("/ext/endorser").param("pkcs7", authorisation(nonce).replace("A", "B")).param("challengeCode", applied[1]))
                .andExpect(jsonPath("$.code").value(-1));
        mvc.perform(post("/ext/endorser").param("pkcs7", authorisation(nonce)).param("challengeCode", applied[1]))
                .andExpect(jsonPath("$.code").value(0));
        // Repeating the successful call is refused with a different message, so each challenge
        // code works only once.
        mvc.perform(post("/ext/endorser").param("pkcs7", authorisation(nonce)).param("challengeCode", applied[1]))
                .andExpect(jsonPath("$.msg").value("\u6311\u6218\u7801\u5df2\u4f7f\u7528"));
        // After authorisation the endorsement status is 1 and the order status is 4, joined into
        // one string with || so a single query checks both.
        assertEquals("1 4", jdbc.queryForObject("select e.status || ' ' || o.status from tb_endorsement e join tb_order o on o.id = e.order_id where nonce = ?", String.class, nonce));
        assertEquals("SMS_169901107", services.getSmsOutbox().get(services.getSmsOutbox().size() - 1).get("templateCode"));
        String orderId = jdbc.queryForObject("select order_id from tb_endorsement where nonce = ?", String.class, nonce);
        // The owner can issue again against the same order id.
        String reissued = json(post("/user/issue").session(user).param("orderId", orderId).param("type", "2").param("name", "Org")
                .param("code", "9111").param("notBefore", "a").param("notAfter", "b").param("oid", "1.2.1"));
        assertTrue(reissued.contains("\"containername\""), reissued);
        // A second, newly made user is refused on that order.
        mvc.perform(post("/user/issue").session(user("bob", "13900000012")).param("orderId", orderId).param("type", "2"))
                .andExpect(jsonPath("$.error").value("无权操作该订单"));

        // A second application with a new key. Moving its expiry one minute into the past makes
        // the correct challenge code fail with the expired message.
        String expired = apply(user, TestCrypto.sm2())[0];
        jdbc.update("update tb_endorsement set expiry_date = now() - interval '1 minute' where nonce = ?", expired);
        mvc.perform(post("/ext/endorser").param("pkcs7", authorisation(expired))
                .param("challengeCode", jdbc.queryForObject("select challenge_code from tb_endorsement where nonce = ?", String.class, expired)))
                .andExpect(jsonPath("$.msg").value("\u4e8c\u7ef4\u7801\u5df2\u8fc7\u671f"));

        String serialNumber = jdbc.queryForObject("select o.serial_number from tb_order o join tb_endorsement e on o.id = e.order_id where nonce = ?", String.class, nonce);
        String installed = json(post("/user/install").session(user).param("serialNumber", serialNumber));
        assertTrue(installed.contains("\"signCert\"") && installed.contains("\"containername\""), installed);
        // After update, chain_cert holds the public key from the first CSR and the endorsement
        // moves to status 2.
        mvc.perform(post("/user/update").session(user).param("serialNumber", serialNumber)).andExpect(jsonPath("$.code").value(0));
        String chainCert = jdbc.queryForObject("select chain_cert from tb_order where serial_number = ?", String.class, serialNumber);
        assertEquals(keys.getPublic(), CertificateConverter.fromBase64(chainCert).getPublicKey());
        assertEquals(2, jdbc.queryForObject("select status from tb_endorsement where nonce = ?", Integer.class, nonce));

        MockHttpSession endorser = new MockHttpSession();
        // The attribute is set to the Base64 certificate, the same form that doLogin stores in the
        // login test.
        endorser.setAttribute("endorser_session", TestCrypto.b64(endorserCert));
        // Only one endorsement is listed, because the expired application was never authorised.
        mvc.perform(get("/endorser/data").session(endorser).param("page", "1").param("limit", "10"))
                .andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.data[0].nonce").value(nonce));
        // Revoke returns a QR PNG; its text is JSON whose data field is the challenge the endorser
        // must sign.
        String qr = scan(JsonPath.read(json(post("/endorser/revoke").session(endorser).param("nonce", nonce)), "$.data"));
        String challenge = JsonPath.read(qr, "$.data");
        assertTrue(JsonPath.read(json(post("/ext/getAuthInfo").param("nonce", challenge)), "$.data.data").toString().contains("\"oid\":\"1.2.1\""));
        // checkRevoke answers an empty body until the revocation is signed, and "success"
        // afterwards.
        mvc.perform(post("/ext/checkRevoke").param("nonce", nonce)).andExpect(content().string(""));
        // A signature from the user's key is refused; only the endorser's key is accepted.
        mvc.perform(post("/ext/revoke").param("indata", challenge).param("signature", TestCrypto.sign(keys.getPrivate(), challenge)))
                .andExpect(jsonPath("$.code").value(-1));
        mvc.perform(post("/ext/revoke").param("indata", challenge).param("signature", TestCrypto.sign(endorserKeys.getPrivate(), challenge)))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/ext/checkRevoke").param("nonce", nonce)).andExpect(content().string("success"));
        // Revocation sets both the endorsement and order statuses to -1.
        assertEquals("-1 -1", jdbc.queryForObject("select e.status || ' ' || o.status from tb_endorsement e join tb_order o on o.id = e.order_id where nonce = ?", String.class, nonce));
    }

    @Test
    void endorserLogsInByScanningTheQrCode() throws Exception {
        String page = scan((String) mvc.perform(get("/endorser/login")).andReturn().getModelAndView().getModel().get("url"));
        assertTrue(page.contains("\"signature\""), page);
        MockHttpSession user = user("alice", "13900000011");
        // With the QR setting disabled, the QR payload carries no signature field. It is enabled
        // again before the challenge is fetched.
        qrcode(0);
        String unsigned = scan((String) mvc.perform(get("/user/endorser").session(user)).andReturn().getModelAndView().getModel().get("url"));
        assertTrue(!unsigned.contains("\"signature\""), unsigned);
        qrcode(1);
        String challenge = (String) mvc.perform(get("/user/endorser").session(user)).andReturn().getModelAndView().getModel().get("challengeCode");
        String cert = TestCrypto.b64(endorserCert);

        // The signature covers "x" instead of the challenge, so login fails and checkLogin stays
        // empty.
        mvc.perform(post("/ext/login").param("certificate", cert).param("indata", challenge).param("signature", TestCrypto.sign(endorserKeys.getPrivate(), "x")))
                .andExpect(jsonPath("$.code").value(-1));
        mvc.perform(post("/ext/checkLogin").param("challengeCode", challenge)).andExpect(content().string(""));
        mvc.perform(post("/ext/login").param("certificate", cert).param("indata", challenge).param("signature", TestCrypto.sign(endorserKeys.getPrivate(), challenge)))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/ext/checkLogin").param("challengeCode", challenge)).andExpect(content().string("success"));
        // The id from before doLogin is kept to prove that doLogin issues a new session id.
        String planted = user.getId();
        mvc.perform(get("/ext/doLogin").session(user).param("challengeCode", challenge)).andExpect(redirectedUrl("/user/endorsement"));
        assertEquals(cert, user.getAttribute("endorser_session"));
        assertTrue(!planted.equals(user.getId()));
        // Endorser logout removes only the endorser attribute and sends the browser to the
        // endorser login page.
        mvc.perform(get("/endorser/logout").session(user)).andExpect(redirectedUrl("/endorser/login"));
        assertEquals(null, user.getAttribute("endorser_session"));
    }
}
