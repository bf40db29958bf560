/*
 * Exercises admin setup and certificate login through MockMvc. The first test initialises an admin
 * once by signing a server-given cookie, then logs in by signing a per-session challenge, checking
 * each failure message, the session id change and the challenge's removal. The second test checks
 * that an SM2 signature verifies only over the exact data signed and that the parsed key algorithm
 * is reported as SM2.
 */
package cn.com.ixvolio.ccms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import cn.com.ixvolio.ccms.service.CertificateService;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * mvc is inherited from WebTestBase, as it is not declared here.
 */
class AdminLoginTest extends WebTestBase {

    @Autowired
    private CertificateService certificateService;

    @Test
    void initThenLoginBySignatureOverTheChallenge() throws Exception {
        KeyPair keys = TestCrypto.rsa();
        String cert = TestCrypto.b64(TestCrypto.cert(keys, "admin"));
        // The init page's model supplies the cookie value that the new admin's key must sign.
        String cookie = (String) mvc.perform(get("/admin/init")).andReturn().getModelAndView().getModel().get("cookie");

        // Signing any other text is rejected with 验签失败 ("signature verification failed").
        mvc.perform(post("/admin/init").param("cert", cert).param("signature", TestCrypto.sign(keys.getPrivate(), "other")))
                .andExpect(jsonPath("$.msg").value("验签失败"));
        mvc.perform(post("/admin/init").param("cert", cert).param("signature", TestCrypto.sign(keys.getPrivate(), cookie)))
                .andExpect(jsonPath("$.code").value(0));
        // Once an admin exists, init is refused even with a junk signature, so the existing-admin
        // check answers before any signature check.
        mvc.perform(post("/admin/init").param("cert", cert).param("signature", "x"))
                .andExpect(jsonPath("$.msg").value("初始化失败,已有管理员初始化"));

        // One session is shared by every login call, so the challenge issued on the GET stays the
        // one checked on each POST.
        MockHttpSession session = new MockHttpSession();
        String challenge = (String) mvc.perform(get("/admin/login").session(session)).andReturn()
                .getModelAndView().getModel().get("challenge_code");
        // Signing the challenge with one extra character fails, and the error comes back as a
        // flash attribute on a redirect to the login page.
        mvc.perform(post("/admin/login").session(session).param("certValue", cert)
                        .param("signature", TestCrypto.sign(keys.getPrivate(), challenge + "1")))
                .andExpect(redirectedUrl("/admin/login")).andExpect(flash().attribute("errMsg", "签名验证失败"));
        mvc.perform(post("/admin/login").session(session).param("certValue", "not a certificate").param("signature", "x"))
                .andExpect(flash().attribute("errMsg", "管理员证书解析失败"));
        String planted = session.getId();
        // This succeeds with the same challenge after two failed attempts, so a failure does not
        // use up the challenge.
        mvc.perform(post("/admin/login").session(session).param("certValue", cert)
                        .param("signature", TestCrypto.sign(keys.getPrivate(), challenge)))
                .andExpect(redirectedUrl("/admin/index"));
        // AdminInterceptor checks this same attribute.
        assertNotNull(session.getAttribute("admin_session"));
        // A session id taken before login must no longer be the session's id once login succeeds.
        assertNotEquals(planted, session.getId());
        // The challenge is removed after a successful login, so the same signature cannot log in
        // again.
        assertEquals(null, session.getAttribute("challenge_code"));
    }

    @Test
    void sm2SignatureIsVerifiedWithTheCertificatesKey() throws Exception {
        KeyPair keys = TestCrypto.sm2();
        X509Certificate cert = TestCrypto.cert(keys, "sm2 user");
        String signature = TestCrypto.sign(keys.getPrivate(), "challenge");
        assertTrue(certificateService.verifySignature(TestCrypto.b64(cert), "challenge", signature));
        // Changing one character of the data makes verification fail.
        assertFalse(certificateService.verifySignature(TestCrypto.b64(cert), "challengf", signature));
        assertEquals("SM2", certificateService.parseFromBase64String(TestCrypto.b64(cert)).getPublicKeyAlgo());
    }
}
