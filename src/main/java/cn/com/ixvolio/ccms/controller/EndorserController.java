/*
 * Serves the endorser pages, whose login and revoke flows hand the client a QR code rather than a
 * form. Each code encodes a JSON request built from a TreeMap, so its keys come out in
 * alphabetical order. The JSON carries a service, a type, callback paths and a random challenge.
 * For login, and for revoke when the QR config enables it, that JSON is signed through the PCS
 * service with the configured key before the signature is added and the image is drawn. Revoke
 * also caches the challenge against the endorsement's nonce. The data endpoint lists only
 * endorsements tied to the certificate stored in the session.
 */
package cn.com.ixvolio.ccms.controller;

import cn.com.ixvolio.ccms.aspect.LoggerAspect;
import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.config.PCSConfig;
import cn.com.ixvolio.ccms.config.QRCodeConfig;
import cn.com.ixvolio.ccms.entity.Endorsement;
import cn.com.ixvolio.ccms.entity.EndorsementVo;
import cn.com.ixvolio.ccms.service.EndorserService;
import cn.com.ixvolio.ccms.utils.CacheUtil;
import cn.com.ixvolio.ccms.utils.UUIDTools;
import cn.com.ixvolio.ccms.vo.QueryVo;
import cn.com.ixvolio.ccms.web.Result;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syan.netonej.http.client.PCSClient;
import com.syan.netonej.http.entity.NetonePCS;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/endorser")
public class EndorserController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(EndorserController.class);

    @Autowired
    private EndorserService endorserService;

    @RequestMapping("/index")
    public String index() {
        return "/endorser/list";
    }

    /**
     * Builds a signed login QR code; any failure leaves errMsg in the model instead of an image,
     * but the login view is still returned.
     */
    @GetMapping("/login")
    public String toLogin(HttpServletRequest request, ModelMap modelMap) {
        try {
            // The challenge is the first six characters of a UUID and goes both into the QR data
            // and to the page.
            String challengeCode = UUIDTools.generatorUUID().substring(0, 6);
            Map<String, Object> qrmap = new TreeMap<>();
            qrmap.put("service", "chaincert");
            qrmap.put("type", GlobalConstants.LOGIN);
            qrmap.put("retUrl", "/ext/login");
            qrmap.put("data", challengeCode);
            String content = new GsonBuilder().disableHtmlEscaping().create().toJson(qrmap);
            String b64InData = Base64.encodeBase64String(content.getBytes("UTF-8"));
            PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
            PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
            // PCS signs the Base64 of the UTF-8 JSON bytes, so the signature covers the JSON
            // before the signature field is added.
            NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid", b64InData, "0", null);
            if(netonePCS.getStatusCode() == GlobalConstants.HTTP_SUCCESS) {
                String signature = netonePCS.getRetBase64String();
                JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                jsonObject.addProperty("signature", signature);
                // JsonObject keeps insertion order, so the signature comes out as the last key
                // after the sorted request fields.
                content = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonObject);
                // The QR image is 350 by 350 pixels and is sent to the page as Base64 PNG, ready
                // for a data URI.
                ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8").to(ImageType.PNG).stream();
                String baseImg = Base64.encodeBase64String(out.toByteArray());
                modelMap.put("url", baseImg);
                modelMap.put("challengeCode", challengeCode);
            } else {
                modelMap.put("errMsg", "签名失败：" + netonePCS.getStatusCodeMessage());
            }
        } catch (Exception e) {
            logger.error("/endorser/login/ error:" + e.getMessage());
            modelMap.put("errMsg","error：" + e.getMessage());
        }
        return "/endorser/login";
    }

    /**
     * Returns a QR code whose scan starts revoking the endorsement identified by the posted nonce;
     * the result holds the Base64 PNG or an error message.
     */
    @PostMapping("/revoke")
    @ResponseBody
    @LoggerAspect
    public Result revoke(HttpServletRequest request) {
        try {
            String nonce = request.getParameter("nonce");
            Endorsement endorsement = endorserService.findByNonce(nonce);
            // Only endorsements in the endorse or install state can be revoked; a missing nonce
            // match is treated the same as a wrong state.
            if (endorsement == null || !(endorsement.getStatus() == GlobalConstants.ENDORSEMENT_ENDORSE || endorsement.getStatus() == GlobalConstants.ENDORSEMENT_INSTALL)) {
                return Result.error("无待废除授权");
            }
            Map<String, Object> qrmap = new TreeMap<>();
            // Without QR config the callback root is empty and signing is off, so the URLs in the
            // code stay relative paths such as /ext/revoke.
            String root = "";
            int enable = GlobalConstants.DISABLE;
            QRCodeConfig qrCodeConfig = GlobalConfig.getQrCodeConfig();
            if (qrCodeConfig != null) {
                root =  qrCodeConfig.getCallbackUrl() == null ? "" : qrCodeConfig.getCallbackUrl();
                enable = qrCodeConfig.getEnable();
            }
            // Thirty-two random bytes encode to a 44-character Base64 challenge, much harder to
            // guess than the six-character login code.
            byte[] buf = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(buf);
            String challengeCode = cn.com.ixvolio.jcee.utils.codec.binary.Base64.encodeBase64String(buf);
            qrmap.put("service", "chaincert");
            qrmap.put("type", GlobalConstants.REVOKE);
            qrmap.put("retUrl", root + "/ext/revoke");
            qrmap.put("authUrl", root + "/ext/getAuthInfo");
            qrmap.put("data", challengeCode);
            // Keying the cache by prefix plus challenge lets a later lookup by the scanned
            // challenge recover which endorsement's nonce to revoke.
            CacheUtil.cache.put(GlobalConstants.REVOKE_PREFIX + challengeCode, nonce);
            String content = new GsonBuilder().disableHtmlEscaping().create().toJson(qrmap);
            // With signing enabled the same PCS signing path as login is used; otherwise the
            // unsigned JSON is encoded directly.
            if (enable == GlobalConstants.ENABLE) {
                String b64InData = Base64.encodeBase64String(content.getBytes("UTF-8"));
                PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
                PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
                NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid", b64InData, "0", null);
                if(netonePCS.getStatusCode() == GlobalConstants.HTTP_SUCCESS) {
                    String signature = netonePCS.getRetBase64String();
                    JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                    jsonObject.addProperty("signature", signature);
                    content = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonObject);
                    ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8").to(ImageType.PNG).stream();
                    String baseImg = Base64.encodeBase64String(out.toByteArray());
                    return Result.success(baseImg);
                } else {
                    return Result.error("签名失败：" + netonePCS.getStatusCodeMessage());
                }
            } else {
                ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8").to(ImageType.PNG).stream();
                String baseImg = Base64.encodeBase64String(out.toByteArray());
                return Result.success(baseImg);
            }
        } catch (Exception e) {
            logger.error("/endorser/revoke/ error:" + e.getMessage());
            return Result.error(e.getMessage());
        }
    }

    @GetMapping("/logout")
    public String logout(HttpServletRequest request, ModelMap modelMap) {
        request.getSession().removeAttribute(SESSION_ENDORSER);
        return redirectTo("/endorser/login");
    }

    /**
     * The session holds the endorser's certificate string, and the query filter is forced to it so
     * an endorser sees only their own endorsements.
     */
    @RequestMapping("/data")
    @ResponseBody
    @LoggerAspect
    public Map<String, Object> data(HttpServletRequest request, QueryVo queryVo,
                                    @RequestParam("page") int page, @RequestParam("limit") int limit) {
        Map<String, Object> map = new HashMap<>(4);
        String cert = (String) request.getSession().getAttribute(SESSION_ENDORSER);
        map.put("code", GlobalConstants.SUCCESS);
        map.put("msg", "");
        if (StringUtils.isNotEmpty(cert)) {
            queryVo.setEndorserCert(cert);
            List<EndorsementVo> endorsements = endorserService.getEndorsement(queryVo, page, limit);
            int count = endorserService.countEndorsement(queryVo);
            map.put("count", count);
            map.put("data", endorsements);
        } else {
            map.put("count", 0);
            map.put("data", new ArrayList<>());
        }
        return map;
    }
}
