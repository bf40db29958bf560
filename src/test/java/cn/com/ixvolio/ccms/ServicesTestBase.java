/*
 * Starts one StandInServer for the test class and, before each test, saves its hosts, ports, keys
 * and identities through the admin save endpoints, so the application under test reaches it only
 * through settings entered as an administrator would. The QR setting is switched on last, so every
 * test starts with it enabled, even if an earlier test turned it off. Subclasses also get a helper
 * that inserts a user and returns a logged-in session, and a decoder that reads a QR PNG back to
 * text.
 */
package cn.com.ixvolio.ccms;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ccms.entity.Admin;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.standin.StandInServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.mock.web.MockHttpSession;
/**
 * The stand-in services on free ports, entered on the settings pages as an administrator would.
 */
public abstract class ServicesTestBase extends WebTestBase {

    protected static StandInServer services;

    protected final MockHttpSession admin = new MockHttpSession();

    @BeforeAll
    static void startServices() throws Exception {
        services = StandInServer.start(0, null);
    }

    @AfterAll
    static void stopServices() {
        services.stop();
    }

    @BeforeEach
    void enterSettings() throws Exception {
        // The field is new for each test instance, so the admin attribute is set again before
        // every test.
        admin.setAttribute("admin_session", new Admin());
        mvc.perform(post("/admin/pcs/save").session(admin).param("host", services.getPcsHost())
                .param("port", services.getPcsPort()).param("kid", services.getPcsKid()).param("password", services.getPcsPassword()));
        mvc.perform(post("/admin/svs/save").session(admin).param("host", services.getSvsHost()).param("port", services.getSvsPort()));
        mvc.perform(post("/admin/ra/save").session(admin).param("url", services.getRaUrl()).param("raId", services.getRaId())
                .param("identityCert", services.getRaIdentityCert()).param("identityPrivateKey", services.getRaIdentityPrivateKey()));
        mvc.perform(post("/admin/sms/save").session(admin).param("product", services.getSmsProduct())
                .param("domain", services.getSmsDomain()).param("accessKey", services.getSmsAccessKey())
                .param("accessSecret", services.getSmsAccessSecret()).param("regionId", services.getSmsRegionId())
                .param("signName", services.getSmsSignName()));
        qrcode(1);
    }

    protected void qrcode(int enable) throws Exception {
        // expiryDates is always saved as 3; only the enable flag varies.
        mvc.perform(post("/admin/qrcode/save").session(admin).param("expiryDates", "3").param("enable", String.valueOf(enable)));
    }

    /** A logged-in user's session; the user is made first. */
    protected MockHttpSession user(String username, String cellphone) {
        // Usernames must differ between calls within one test, because the id is then looked up by
        // username.
        jdbc.update("insert into tb_user (username, password, cellphone) values (?, 'x', ?)", username, cellphone);
        MockHttpSession session = new MockHttpSession();
        SysUser user = new SysUser();
        // The insert does not return the generated id, so it is read back by username for the
        // SysUser.
        user.setId(jdbc.queryForObject("select id from tb_user where username = ?", Integer.class, username));
        user.setUsername(username);
        user.setCellphone(cellphone);
        session.setAttribute("user_session", user);
        return session;
    }

    /** What the phone app reads from a QR code image given as Base64 PNG. */
    protected static String scan(String b64Png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(b64Png)));
        // The PURE_BARCODE hint tells ZXing that the image holds just the code, without rotation
        // or background. A PNG without a readable code makes decode throw instead of returning
        // text.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
