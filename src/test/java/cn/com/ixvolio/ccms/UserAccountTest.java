/*
 * Drives the /user endpoints through MockMvc against the database that WebTestBase empties: login
 * with captcha and password, the logged-in user's orders and certificates, and changes of phone
 * and password. Users are inserted straight into tb_user with an SM3 digest of the password.
 * login() returns the MockHttpSession that later requests must reuse to count as logged in. The
 * captcha is faked by storing a known code under KAPTCHA_SESSION_KEY before a login post, and SMS
 * codes are faked by writing them into CacheUtil.cache.
 */
package cn.com.ixvolio.ccms;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import cn.com.ixvolio.ccms.entity.Certificate;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.utils.Asn1Util;
import cn.com.ixvolio.ccms.utils.CacheUtil;

import java.security.KeyPair;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.web.MockHttpSession;

/**
 * OutputCaptureExtension supplies the CapturedOutput parameter, letting the first test search
 * console output for the audit lines the aspects print.
 */
@ExtendWith(OutputCaptureExtension.class)
class UserAccountTest extends WebTestBase {

    private MockHttpSession login(String username, String password) throws Exception {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("KAPTCHA_SESSION_KEY", "abcd");
        mvc.perform(post("/user/login").session(session).param("username", username).param("password", password)
                .param("verifyCode", "abcd")).andExpect(jsonPath("$.code").value(0));
        return session;
    }

    private void user(String username, String password, String cellphone) throws Exception {
        // The stored password is Asn1Util.sm3Digest of the plain text, while login requests send
        // the plain password.
        jdbc.update("insert into tb_user (username, password, cellphone) values (?, ?, ?)", username, Asn1Util.sm3Digest(password), cellphone);
    }

    @Test
    void loginChecksCaptchaAndPasswordAndTheAspectsAuditIt(CapturedOutput output) throws Exception {
        user("alice", "secret", "13800000001");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("KAPTCHA_SESSION_KEY", "abcd");
        // abce differs from the session's abcd, so the captcha check rejects the attempt before
        // the password matters.
        mvc.perform(post("/user/login").session(session).param("username", "alice").param("password", "secret").param("verifyCode", "abce"))
                .andExpect(jsonPath("$.msg").value("验证码错误"));
        session.setAttribute("KAPTCHA_SESSION_KEY", "abcd");
        mvc.perform(post("/user/login").session(session).param("username", "alice").param("password", "wrong").param("verifyCode", "abcd"))
                .andExpect(jsonPath("$.msg").value("用户名或密码错误"));
        // The code was not reset after the wrong-password attempt, so even the correct password is
        // refused with the captcha message. Each login attempt uses up the session's code.
        mvc.perform(post("/user/login").session(session).param("username", "alice").param("password", "secret").param("verifyCode", "abcd"))
                .andExpect(jsonPath("$.msg").value("验证码错误"));
        // None of the failed attempts printed the login audit line.
        assertEquals(false, output.getOut().contains("进行[登录系统]操作"));
        session.setAttribute("KAPTCHA_SESSION_KEY", "abcd");
        // Keeping the pre-login id lets the assert below check that a successful login gives the
        // session a new id.
        String planted = session.getId();
        mvc.perform(post("/user/login").session(session).param("username", "alice").param("password", "secret").param("verifyCode", "abcd"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("alice", ((SysUser) session.getAttribute("user_session")).getUsername());
        assertNotEquals(planted, session.getId());
        // Posts that lack the other required parameters surface from MockMvc as ServletException
        // rather than as a JSON error.
        assertThrows(ServletException.class, () -> mvc.perform(post("/user/login").param("username", "alice")));
        assertThrows(ServletException.class, () -> mvc.perform(post("/user/register").param("username", "bob")));
        // The successful login is the one that printed the audit line for alice.
        assertEquals(true, output.getOut().contains("【审计】USER[alice]于["));
        mvc.perform(post("/user/changePassword").session(session).param("password", "secret").param("newpassword", "next"));
        // The change-password request is logged with its full URL and its parameters; MockMvc
        // requests default to host localhost.
        assertEquals(true, output.getOut().contains("changePassword[http://localhost/user/changePassword] requestParams["));

        // After logout the same session no longer counts as logged in, so a protected page
        // redirects to the login page.
        mvc.perform(get("/user/logout").session(session)).andExpect(redirectedUrl("/user/login"));
        mvc.perform(get("/user/info").session(session)).andExpect(redirectedUrl("/user/login"));
    }

    @Test
    void ordersAndCertificatesOfTheLoggedInUser() throws Exception {
        user("alice", "secret", "13800000001");
        user("bob", "secret", "13800000002");
        KeyPair keys = TestCrypto.rsa();
        String chainCert = TestCrypto.b64(TestCrypto.cert(keys, "chain"));
        String endorserCert = TestCrypto.b64(TestCrypto.cert(TestCrypto.sm2(), "endorser"));
        // Only alice's order (user id 1, because identities restart in WebTestBase) carries
        // certificates; bob's order for user 2 has none.
        int orderId = order(1, "sn1", chainCert, "n1", endorserCert);
        order(2, "sn2", null, "n2", null);
        MockHttpSession session = login("alice", "secret");

        // count is 1 because only the session user's orders are listed, not bob's.
        mvc.perform(get("/user/data").session(session).param("page", "1").param("limit", "10"))
                .andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.data[0].nonce").value("n1"))
                .andExpect(jsonPath("$.data[0].chainCertSubject").value(containsString("CN=chain")));

        Certificate chain = (Certificate) mvc.perform(get("/user/chaincertDetail").session(session).param("nonce", "n1"))
                .andReturn().getModelAndView().getModel().get("x509");
        assertEquals("RSA", chain.getAlgo());
        // 40 hex characters is a 20-byte digest for the RSA certificate; the SM2 certificate below
        // gets 64, a 32-byte digest.
        assertEquals(40, chain.getFinger().length());
        // The test certificate has no key usage extension, so the field stays null.
        assertNull(chain.getKeyUsage());
        Certificate endorser = (Certificate) mvc.perform(get("/user/endorserDetail").session(session).param("nonce", "n1"))
                .andReturn().getModelAndView().getModel().get("x509");
        assertEquals("SM2(256)", endorser.getAlgo());
        assertEquals(true, endorser.getSubject().contains("CN=endorser"));
        assertEquals(64, endorser.getFinger().length());

        // Both values come from the endorsement row that order() inserted: challenge code 123456,
        // and an expiry 3 days 1 hour ahead reported as 3.
        mvc.perform(post("/user/redraw").session(session).param("nonce", "n1"))
                .andExpect(jsonPath("$.data.challengeCode").value("123456")).andExpect(jsonPath("$.data.expiryDates").value("3"));
        // apply passes the order id as a flash attribute. The next request supplies it by hand
        // because MockMvc does not carry flash state between perform calls.
        mvc.perform(get("/user/apply").session(session).param("nonce", "n1"))
                .andExpect(redirectedUrl("/user/index")).andExpect(flash().attribute("orderId", orderId));
        mvc.perform(get("/user/index").session(session).flashAttr("orderId", orderId)).andExpect(model().attribute("orderId", orderId));
    }

    @Test
    void accountDetailsAreChangedWithTheirChecks() throws Exception {
        user("alice", "secret", "13800000001");
        user("bob", "secret", "13800000002");
        // Only the row with enable 1 should come back from getOIDEnable, as the next check
        // expects.
        jdbc.update("insert into tb_oid (oid, value, enable) values ('1.2.1', 'on', 1), ('1.2.2', 'off', 0)");
        MockHttpSession session = login("alice", "secret");

        mvc.perform(get("/user/info").session(session)).andExpect(model().attribute("user", org.hamcrest.Matchers.hasProperty("cellphone", org.hamcrest.Matchers.is("13800000001"))));
        mvc.perform(post("/user/getOIDEnable").session(session)).andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].value").value("on"));
        // The uniqueness checks are called without a session; both a taken value and a free one
        // are tried.
        mvc.perform(post("/user/checkUsername").param("username", "alice")).andExpect(jsonPath("$.msg").value("用户名已存在"));
        mvc.perform(post("/user/checkUsername").param("username", "carol")).andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/user/checkCellphone").param("cellphone", "13800000002")).andExpect(jsonPath("$.msg").value("手机号已存在"));
        mvc.perform(post("/user/checkCellphone").param("cellphone", "13800000003")).andExpect(jsonPath("$.code").value(0));

        // A number equal to the current one is refused before any SMS code is looked at.
        mvc.perform(post("/user/changePhone").session(session).param("cellphone", "13800000001")).andExpect(jsonPath("$.msg").value("手机号与原手机号相同"));
        // SMS codes are read from CacheUtil.cache under a key made of the prefix 3- and the new
        // number, so the test seeds them directly.
        CacheUtil.cache.put("3-13800000002", "111111");
        CacheUtil.cache.put("3-13800000003", "222222");
        // 111111 is stored for ...002, not for ...003, so the code check fails for the number
        // being set.
        mvc.perform(post("/user/changePhone").session(session).param("cellphone", "13800000003").param("challenge", "111111"))
                .andExpect(jsonPath("$.msg").value("短信验证码错误"));
        // The code matches, but ...002 is still refused because bob already has it.
        mvc.perform(post("/user/changePhone").session(session).param("cellphone", "13800000002").param("challenge", "111111"))
                .andExpect(jsonPath("$.msg").value("手机号已存在"));
        mvc.perform(post("/user/changePhone").session(session).param("cellphone", "13800000003").param("challenge", "222222"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("13800000003", jdbc.queryForObject("select cellphone from tb_user where username = 'alice'", String.class));
        CacheUtil.cache.put("3-13800000001", "333333");
        // Changing back to the original number succeeds once it is no longer alice's current
        // number and the code matches.
        mvc.perform(post("/user/changePhone").session(session).param("cellphone", "13800000001").param("challenge", "333333"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("13800000001", jdbc.queryForObject("select cellphone from tb_user where username = 'alice'", String.class));

        mvc.perform(post("/user/changePassword").session(session).param("password", "wrong").param("newpassword", "next"))
                .andExpect(jsonPath("$.msg").value("原密码错误"));
        mvc.perform(post("/user/changePassword").session(session).param("password", "secret").param("newpassword", "next"))
                .andExpect(jsonPath("$.code").value(0));
        // login() asserts code 0 itself, so this proves the new password took effect.
        login("alice", "next");
    }
}
