/*
 * Runs the auditor's whole path. The first auditor is set up by signing the init page's cookie
 * value with a fresh SM2 key and certificate, and a second init is refused. Login works by signing
 * a challenge taken from the login page and must issue a new session id. The logged-in session
 * then pages through orders, downloads a stored certificate, gets a message for an order without
 * one, and logs out, after which the index redirects to login.
 */
package cn.com.ixvolio.ccms;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class AuditTest extends WebTestBase {

    @Test
    void auditorInitLoginListDownloadLogout() throws Exception {
        KeyPair keys = TestCrypto.sm2();
        String cert = TestCrypto.b64(TestCrypto.cert(keys, "auditor"));
        String cookie = (String) mvc.perform(get("/audit/init")).andReturn().getModelAndView().getModel().get("cookie");
        // The signature covers the cookie value taken from the GET page's model, so the GET must
        // come first.
        mvc.perform(post("/audit/init").param("cert", cert).param("signature", TestCrypto.sign(keys.getPrivate(), cookie)))
                .andExpect(jsonPath("$.code").value(0));
        // The same certificate and signature are refused the second time because an auditor
        // already exists.
        mvc.perform(post("/audit/init").param("cert", cert).param("signature", TestCrypto.sign(keys.getPrivate(), cookie)))
                .andExpect(jsonPath("$.msg").value("初始化失败,已有审计员初始化"));

        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/audit/data").session(session).param("page", "1").param("limit", "10")).andExpect(redirectedUrl("/audit/login"));
        String challenge = (String) mvc.perform(get("/audit/login").session(session)).andReturn().getModelAndView().getModel().get("challenge_code");
        // The id from before login is kept to prove that login replaces it and does not keep a
        // session id chosen ahead of time.
        String planted = session.getId();
        mvc.perform(post("/audit/login").session(session).param("certValue", cert)
                .param("signature", TestCrypto.sign(keys.getPrivate(), challenge))).andExpect(redirectedUrl("/audit/index"));
        assertNotNull(session.getAttribute("audit_session"));
        assertNotEquals(planted, session.getId());

        // Only the first order carries a certificate, which is why the two downloads below differ.
        order(1, "sn1", cert, "n1", null);
        order(2, "sn2", null, "n2", null);
        // With limit 1, count still reports both orders while data holds one row, and that row is
        // sn2, the later of the two orders.
        mvc.perform(get("/audit/data").session(session).param("page", "1").param("limit", "1"))
                .andExpect(jsonPath("$.count").value(2)).andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].serialNumber").value("sn2")).andExpect(jsonPath("$.data[0].name").value("张三"));
        // The download body starts with the stored certificate's Base64 text.
        mvc.perform(get("/audit/download/sn1").session(session)).andExpect(content().string(startsWith(cert)));
        mvc.perform(get("/audit/download/sn2").session(session)).andExpect(jsonPath("$.msg").value("暂无证书下载"));

        mvc.perform(get("/audit/logout").session(session)).andExpect(redirectedUrl("/audit/login"));
        mvc.perform(get("/audit/index").session(session)).andExpect(redirectedUrl("/audit/login"));
    }
}
