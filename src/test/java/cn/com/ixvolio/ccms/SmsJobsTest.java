/*
 * Exercises the SMS paths through the services configured by ServicesTestBase, reading what was
 * sent from the recorded outbox and the last code per number. The admin test endpoint is checked
 * for a code message, a message with order fields, and a failure after the settings change to an
 * access key the server rejects. The user side covers registration with captcha and SMS checks,
 * then validation, password reset and login with the new password. Along the way the test pins the
 * template code used for types 2, 3 and 4.
 */
package cn.com.ixvolio.ccms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class SmsJobsTest extends ServicesTestBase {

    private Map<String, String> lastSms() {
        // Throws if nothing has been sent yet, so it is only called after a send that returned
        // code 0.
        return services.getSmsOutbox().get(services.getSmsOutbox().size() - 1);
    }

    @Test
    void adminTestsTheSmsSettings() throws Exception {
        // For type 1, the number in random is sent as the code, so the recorded code equals
        // "4321".
        mvc.perform(post("/admin/sms/test").session(admin).param("cellphone", "13900000001").param("random", "4321").param("type", "1"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("4321", services.lastSmsCode("13900000001"));
        mvc.perform(post("/admin/sms/test").session(admin).param("cellphone", "13900000001").param("orderNo", "77").param("user", "张三").param("type", "4"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("SMS_169901107", lastSms().get("templateCode"));
        // Type 4 sends its user parameter inside the template parameter JSON.
        assertTrue(lastSms().get("templateParam").contains("\"user\":\"张三\""));

        // Only the access key and related fields change. After saving, the same type 1 test call
        // returns -1, so the settings are read again on each send.
        mvc.perform(post("/admin/sms/save").session(admin).param("product", "Dysmsapi").param("domain", services.getSmsDomain())
                .param("accessKey", "unknown").param("accessSecret", "x").param("regionId", "cn-hangzhou").param("signName", "s"));
        mvc.perform(post("/admin/sms/test").session(admin).param("cellphone", "13900000001").param("random", "1").param("type", "1"))
                .andExpect(jsonPath("$.code").value(-1));
    }

    @Test
    void registerValidateAndResetWithTheSmsCodes() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Stands in the session for the captcha the user was shown. A verifyCode of "k7x3" does
        // not match it.
        session.setAttribute("KAPTCHA_SESSION_KEY", "k7x2");
        mvc.perform(post("/user/sendsms").param("cellphone", "13900000002").param("type", "1")).andExpect(jsonPath("$.code").value(0));
        String code = services.lastSmsCode("13900000002");
        mvc.perform(post("/user/register").session(session).param("username", "carol").param("password", "pw1")
                .param("cellphone", "13900000002").param("challenge", code).param("verifyCode", "k7x3"))
                .andExpect(jsonPath("$.msg").value("验证码错误"));
        // The attribute is set again before each register call because a call uses it up, whatever
        // the result.
        session.setAttribute("KAPTCHA_SESSION_KEY", "k7x2");
        mvc.perform(post("/user/register").session(session).param("username", "carol").param("password", "pw1")
                .param("cellphone", "13900000002").param("challenge", "000000").param("verifyCode", "k7x2"))
                .andExpect(jsonPath("$.msg").value("短信验证码错误"));
        // This call sends the right captcha and SMS code but is still refused on the captcha,
        // because the previous failed attempt used up the captcha.
        mvc.perform(post("/user/register").session(session).param("username", "carol").param("password", "pw1")
                .param("cellphone", "13900000002").param("challenge", code).param("verifyCode", "k7x2"))
                .andExpect(jsonPath("$.msg").value("验证码错误"));
        session.setAttribute("KAPTCHA_SESSION_KEY", "k7x2");
        mvc.perform(post("/user/register").session(session).param("username", "carol").param("password", "pw1")
                .param("cellphone", "13900000002").param("challenge", code).param("verifyCode", "k7x2"))
                .andExpect(jsonPath("$.code").value(0));
        session.setAttribute("KAPTCHA_SESSION_KEY", "k7x2");
        // With a fresh captcha and the same details, the already-registered username is refused.
        mvc.perform(post("/user/register").session(session).param("username", "carol").param("password", "pw1")
                .param("cellphone", "13900000002").param("challenge", code).param("verifyCode", "k7x2"))
                .andExpect(jsonPath("$.msg").value("用户名已存在"));

        // Type 2 is refused for a number with no account and sent for a registered one.
        mvc.perform(post("/user/sendsms").param("cellphone", "13900000009").param("type", "2")).andExpect(jsonPath("$.msg").value("该手机号未注册"));
        mvc.perform(post("/user/sendsms").param("cellphone", "13900000002").param("type", "2")).andExpect(jsonPath("$.code").value(0));
        assertEquals("SMS_169896068", lastSms().get("templateCode"));
        String validated = mvc.perform(post("/user/validate").param("cellphone", "13900000002")
                .param("challenge", services.lastSmsCode("13900000002"))).andReturn().getResponse().getContentAsString();
        // Validation returns a 32-character token. The reset page echoes it as code, and posting
        // it as challenge with a new password changes the password, which the login below then
        // uses.
        String submit = JsonPath.read(validated, "$.data").toString();
        assertEquals(32, submit.length());
        mvc.perform(get("/user/reset").param("submit", submit)).andExpect(model().attribute("code", submit));
        mvc.perform(post("/user/reset").param("challenge", submit).param("password", "pw2")).andExpect(jsonPath("$.code").value(0));
        session.setAttribute("KAPTCHA_SESSION_KEY", "k7x2");
        mvc.perform(post("/user/login").session(session).param("username", "carol").param("password", "pw2").param("verifyCode", "k7x2"))
                .andExpect(jsonPath("$.code").value(0));

        mvc.perform(post("/user/sendsms").param("cellphone", "13900000003").param("type", "3")).andExpect(jsonPath("$.code").value(0));
        assertEquals("SMS_169896072", lastSms().get("templateCode"));
    }
}
