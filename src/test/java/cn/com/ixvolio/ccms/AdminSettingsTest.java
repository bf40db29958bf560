/*
 * Drives the admin settings endpoints through MockMvc with a session that carries an Admin, and
 * checks both the JSON replies and what GlobalConfig holds afterwards. One test saves RA, PCS and
 * QR-code settings and reads them back, including from the RA page's model. Another walks the OID
 * list through creation, duplicate refusal, editing, paging, filtering, batch changes and
 * deletion. The last checks that the admin area redirects to its login page both without the
 * session and after logout.
 */
package cn.com.ixvolio.ccms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.config.RAConfig;
import cn.com.ixvolio.ccms.entity.Admin;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AdminSettingsTest extends WebTestBase {

    /**
     * JUnit Jupiter's default per-method lifecycle gives each test a fresh instance, and so a
     * fresh session, so the logout in one test cannot leak into another.
     */
    private final MockHttpSession admin = new MockHttpSession();

    {
        // The test sets no fields on the Admin; for these endpoints, being present under this key
        // is what counts.
        admin.setAttribute("admin_session", new Admin());
    }

    /**
     * Runs any request as the logged-in administrator; session(...) returns the same builder, so
     * param calls can chain after it.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.session(admin);
    }

    @Test
    void settingsAreSavedAndReadBackThroughGlobalConfig() throws Exception {
        // doubleCert goes out as the string "1" and is later read back as the int 1 from
        // GlobalConfig.
        mvc.perform(as(post("/admin/ra/save")).param("url", "http://127.0.0.1:1/ra").param("raId", "ra-1")
                .param("identityCert", "c").param("identityPrivateKey", "k").param("doubleCert", "1"))
                .andExpect(jsonPath("$.data.raId").value("ra-1"));
        // The password holds &, = and <, so reading it back unchanged shows it survived form
        // encoding and storage.
        mvc.perform(as(post("/admin/pcs/save")).param("host", "127.0.0.1").param("port", "9001")
                .param("kid", "k1").param("password", "p&=<"));
        // An expiryDates of 0 comes back as 10, and GlobalConfig holds 10 as well, so a zero is
        // replaced before it is stored.
        mvc.perform(as(post("/admin/qrcode/save")).param("callbackUrl", "http://cb").param("expiryDates", "0").param("enable", "1"))
                .andExpect(jsonPath("$.data.expiryDates").value(10));

        assertEquals(1, GlobalConfig.getRaConfig().getDoubleCert());
        assertEquals("p&=<", GlobalConfig.getPcsConfig().getPassword());
        assertEquals(10, GlobalConfig.getQrCodeConfig().getExpiryDates());

        // A nonzero value such as 3 is kept as given.
        mvc.perform(as(post("/admin/qrcode/save")).param("expiryDates", "3"));
        assertEquals(3, GlobalConfig.getQrCodeConfig().getExpiryDates());
        // The RA page's model carries the same RAConfig that the save stored.
        RAConfig shown = (RAConfig) mvc.perform(as(get("/admin/ra"))).andReturn().getModelAndView().getModel().get("raConfig");
        assertEquals("http://127.0.0.1:1/ra", shown.getUrl());
    }

    @Test
    void oidListIsKeptByTheAdmin() throws Exception {
        // An oid made only of a space is refused with the incomplete-data message, so whitespace
        // counts as missing.
        mvc.perform(as(post("/admin/oid/save")).param("oid", " ").param("value", "x")).andExpect(jsonPath("$.msg").value("数据不完整"));
        // The id-based calls below expect these three rows to receive ids 1, 2 and 3 in this
        // order.
        for (int i = 1; i <= 3; i++) {
            mvc.perform(as(post("/admin/oid/save")).param("oid", "1.2." + i).param("value", "v" + i).param("enable", "1"))
                    .andExpect(jsonPath("$.code").value(0));
        }
        // Saving 1.2.1 a second time is refused with the already-exists message.
        mvc.perform(as(post("/admin/oid/save")).param("oid", "1.2.1").param("value", "again")).andExpect(jsonPath("$.msg").value("oid值已存在"));
        // Editing id 2 to take id 1's oid gets the same refusal, so edits are checked against the
        // other rows too.
        mvc.perform(as(post("/admin/oid/edit")).param("id", "2").param("oid", "1.2.1").param("value", "dup")).andExpect(jsonPath("$.msg").value("oid值已存在"));
        mvc.perform(as(post("/admin/oid/edit")).param("id", "2").param("oid", "1.2.2").param("value", "two").param("enable", "0"))
                .andExpect(jsonPath("$.code").value(0));

        // Page 2 with limit 2 holds only the third row, while count stays at the total of 3 rather
        // than the page size.
        mvc.perform(as(get("/admin/oid/list")).param("page", "2").param("limit", "2"))
                .andExpect(jsonPath("$.count").value(3)).andExpect(jsonPath("$.data[0].oid").value("1.2.3"));
        // Only id 2 was disabled by the edit, so the enable=0 filter yields exactly that row.
        mvc.perform(as(get("/admin/oid/list")).param("page", "1").param("limit", "10").param("enable", "0"))
                .andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.data[0].value").value("two"));

        // The enabled filter afterwards finds only id 3, now renamed. This shows that leaving
        // enable out of id 3's entry kept it at 1, and that id 1 was disabled.
        mvc.perform(as(post("/admin/oid/batchModify")).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"id\":1,\"enable\":0},{\"id\":3,\"value\":\"three\"}]")).andExpect(jsonPath("$.code").value(0));
        mvc.perform(as(get("/admin/oid/list")).param("page", "1").param("limit", "10").param("enable", "1"))
                .andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.data[0].value").value("three"));

        mvc.perform(as(post("/admin/oid/del")).param("id", "3")).andExpect(jsonPath("$.code").value(0));
        mvc.perform(as(post("/admin/oid/batchDelete")).contentType(MediaType.APPLICATION_JSON).content("[1,2]"))
                .andExpect(jsonPath("$.code").value(0));
        // One single delete plus a batch of two removes all three rows, so the count drops to 0.
        mvc.perform(as(get("/admin/oid/list")).param("page", "1").param("limit", "10")).andExpect(jsonPath("$.count").value(0));
    }

    @Test
    void adminAreaNeedsTheAdminSession() throws Exception {
        mvc.perform(get("/admin/ra")).andExpect(redirectedUrl("/admin/login"));
        // After logout, the same session is sent to login again, so logout removes the admin
        // identity from it.
        mvc.perform(as(get("/admin/logout"))).andExpect(redirectedUrl("/admin/login"));
        mvc.perform(as(get("/admin/ra"))).andExpect(redirectedUrl("/admin/login"));
    }
}
