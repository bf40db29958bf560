/*
 * Starts the application on a random port and fetches each page listed in PAGES with a real HTTP
 * client. A test filter reads the "as" header and stores a matching identity in the session before
 * every request. For each entry, the test checks the 200 status, the expected text, that no
 * sitemesh: tag is left unprocessed, and, for role pages other than the detail pages, a logout
 * link for that role. A user row, a PCS config row, an order and a cache entry are seeded first so
 * the info, PCS, apply, detail and reset pages have data to show.
 */
package cn.com.ixvolio.ccms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.ixvolio.ccms.entity.Admin;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.utils.CacheUtil;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/** Each GET page over HTTP (so SiteMesh decorates): path, session role (header "as"), text it shows. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PagesTest extends WebTestBase {
    /**
     * Entries are split on "|" and then on single spaces into path, role and expected text, so no
     * part may contain a space. A role of "-" means no logout link is required.
     */
    static final String PAGES = "/index - 用户注册|/kaptcha - JFIF|/admin/login - certValue|/admin/init - \"cert\"|"
        + "/admin/index admin 欢迎|/admin/ra admin raId|/admin/pcs admin \"pw9\"|/admin/svs admin svs/save|"
        + "/admin/qrcode admin callbackUrl|/admin/oid admin batchDelete|/admin/sms admin sms/test|"
        + "/audit/login - /audit/init|/audit/init - /audit/login|/audit/index audit /audit/data|"
        + "/endorser/login - 背书人扫码|/endorser/index endorser /endorser/revoke|/user/login - /kaptcha|"
        + "/user/register - sendsms|/user/validate - sendsms|/user/reset?submit=12 - \"12\"|/user/welcome user 欢迎|"
        + "/user/index user getOIDEnable|/user/apply?nonce=n1 user <b>1</b>|/user/endorser user base64,|"
        + "/user/endorsement user /endorser/data|/user/list user /user/data|/user/info user 13800000000|"
        + "/user/chaincertDetail?nonce=n1 user CN=Holder|/user/endorserDetail?nonce=n1 user CN=Holder";

    @LocalServerPort
    int port;

    @TestConfiguration
    static class Sessions {
        @Bean
        FilterRegistrationBean<Filter> sessions() {
            // The filter runs on every request. For role "-" it stores an Admin under "-_session",
            // which none of the checks rely on.
            return new FilterRegistrationBean<>((req, res, chain) -> {
                String as = ((HttpServletRequest) req).getHeader("as");
                SysUser user = new SysUser();
                // Id 1 and username "u" match the single tb_user row the test inserts, whose
                // cellphone the info page is expected to show.
                user.setId(1);
                user.setUsername("u");
                ((HttpServletRequest) req).getSession().setAttribute(as + "_session",
                        "user".equals(as) ? user : "endorser".equals(as) ? "cert" : new Admin());
                chain.doFilter(req, res);
            });
        }
    }

    @Test
    void everyPageRenders() throws Exception {
        jdbc.update("insert into tb_user (username, password, cellphone) values ('u', 'x', '13800000000')");
        // The PCS page is expected to show the password "pw9" taken from this stored JSON.
        jdbc.update("insert into tb_sys_param values ('pcs_config', '{\"password\":\"pw9\"}')");
        String cert = TestCrypto.b64(TestCrypto.cert(TestCrypto.rsa(), "Holder"));
        // Nonce "n1" is what the apply and detail pages are requested with, and the certificate's
        // "Holder" name is what the detail pages must show.
        order(1, "1", cert, "n1", cert);
        // The reset page with submit=12 finds this entry and echoes "12".
        CacheUtil.cache.put("validate-12", "13800000000");
        // The cookie manager keeps the session across requests, and redirects are followed, so a
        // redirect to a login page ends in 200 but lacks the expected text.
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        for (String page : PAGES.split("\\|")) {
            String[] p = page.split(" ");
            HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + p[0]))
                    .header("as", p[1]).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode(), p[0]);
            assertTrue(r.body().contains(p[2]) && !r.body().contains("sitemesh:"), p[0] + ":\n" + r.body());
            assertTrue(p[1].equals("-") || p[0].contains("Detail") || r.body().contains(p[1] + "/logout"), p[0]);
        }
    }
}
