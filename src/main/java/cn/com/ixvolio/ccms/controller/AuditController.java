/*
 * Handles the audit role's web endpoints: certificate-and-signature login, paging of order
 * records, certificate download and first-time creation of the auditor account. Login is a
 * two-step exchange in which the GET stores a challenge code in the session and the POST checks a
 * signature over it through AdminService. Initialisation follows the same pattern, but it keeps
 * its random value in the shared CacheUtil cache rather than the session. Callers use the data and
 * download endpoints after login to list orders through UserService and to fetch an order's chain
 * certificate.
 */
package cn.com.ixvolio.ccms.controller;

import cn.com.ixvolio.ccms.aspect.LoggerAspect;
import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.entity.Admin;
import cn.com.ixvolio.ccms.entity.Order;
import cn.com.ixvolio.ccms.entity.OrderVo;
import cn.com.ixvolio.ccms.service.AdminService;
import cn.com.ixvolio.ccms.service.CertificateService;
import cn.com.ixvolio.ccms.service.EndorserService;
import cn.com.ixvolio.ccms.service.OIDService;
import cn.com.ixvolio.ccms.service.OrderService;
import cn.com.ixvolio.ccms.service.UserService;
import cn.com.ixvolio.ccms.utils.CacheUtil;
import cn.com.ixvolio.ccms.utils.UUIDTools;
import cn.com.ixvolio.ccms.vo.QueryVo;
import cn.com.ixvolio.ccms.web.Result;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.syan.netonej.http.entity.NetoneCertificate;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/audit")
public class AuditController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(AuditController.class);

    @Autowired
    private OrderService orderService;

    @Autowired
    private UserService userService;

    @Autowired
    private CertificateService certificateService;

    @Autowired
    private AdminService adminService;

    @Autowired
    private EndorserService endorserService;

    @Autowired
    private OIDService oidService;

    /**
     * Returns the audit list view, whose page fills itself by calling the data endpoint.
     */
    @RequestMapping("/index")
    public String index() {
        return "/audit/list";
    }

    /**
     * Reuses any challenge already in the session, so reloading the page keeps the same code the
     * client may already be signing; a new one is made only when none exists.
     */
    @GetMapping("/login")
    public String toLogin(HttpServletRequest request, ModelMap modelMap) {
        String challengeCode = (String) request.getSession().getAttribute(CHALLENGE_CODE);
        if (challengeCode == null) {
            challengeCode = genChallengeCode();
            request.getSession().setAttribute(CHALLENGE_CODE, challengeCode);
        }
        modelMap.put(CHALLENGE_CODE, challengeCode);
        return "/audit/login";
    }

    /**
     * Checks the submitted certificate and the signature over the session challenge against the
     * auditor role, then on success swaps the challenge for the logged-in Admin.
     */
    @PostMapping("/login")
    @LoggerAspect
    public String doLogin(HttpServletRequest request, RedirectAttributes redirectAttributes) {
        String userCert = request.getParameter("certValue");
        String signature = request.getParameter("signature");
        // A null result means the Base64 certificate could not be parsed, so login stops before
        // any serial or signature check.
        NetoneCertificate certificate = certificateService.parseFromBase64String(userCert);
        if (certificate == null) {
            redirectAttributes.addFlashAttribute("errMsg", "审计员证书解析失败");
            return redirectTo("/audit/login");
        }
        // The decimal form of the serial is what AdminService.login receives to identify the
        // auditor.
        String serialNumber = certificate.getDecSerial();
        String challengeCode = (String) request.getSession().getAttribute(CHALLENGE_CODE);
        Result<Admin> result = adminService.login(AUDIT_ROLE_ID, serialNumber, challengeCode, signature);
        if (result.getCode() == GlobalConstants.SUCCESS) {
            // Removing the challenge after success means the same signed value cannot be replayed
            // for another login in this session.
            request.getSession().removeAttribute(CHALLENGE_CODE);
            request.getSession().setAttribute(SESSION_AUDIT, result.getData());
            // Issuing a new session id after storing the Admin means the id used before login no
            // longer refers to the authenticated session.
            request.changeSessionId();
            return redirectTo("/audit/index");
        } else {
            // Flash attributes outlive the redirect, so the login page can show the service's
            // error message once.
            redirectAttributes.addFlashAttribute("errMsg", result.getMsg());
            return redirectTo("/audit/login");
        }
    }

    @GetMapping("/logout")
    public String logout(HttpServletRequest request, ModelMap modelMap) {
        // Only the auditor attribute is removed, so any other attributes in the same session stay.
        request.getSession().removeAttribute(SESSION_AUDIT);
        return redirectTo("/audit/login");
    }

    /**
     * Returns a paged list as code, msg, count and data; count comes from a separate query with
     * the same filter, so it is the total match count rather than the page size.
     */
    @RequestMapping("/data")
    @ResponseBody
    @LoggerAspect
    public Map<String, Object> data(HttpServletRequest request, QueryVo queryVo,
                                    @RequestParam("page") int page, @RequestParam("limit") int limit) {
        List<OrderVo> orders = userService.getOrder(queryVo, page, limit);
        int count = userService.countOrder(queryVo);
        Map<String, Object> map = new HashMap<>(4);
        map.put("code", GlobalConstants.SUCCESS);
        map.put("msg", "");
        map.put("count", count);
        map.put("data", orders);
        return map;
    }

    /**
     * Looks up the order by serial number and streams its chain certificate as a userCert.cer
     * attachment; returning null after writing leaves the body to what was already written.
     */
    @RequestMapping("/download/{serialNumber}")
    @ResponseBody
    @LoggerAspect
    public Result download(HttpServletRequest request, HttpServletResponse response,
                         @PathVariable("serialNumber") String serialNumber) {
        try {
            Order order = orderService.getOrderBySerialNumber(serialNumber);
            // An unknown serial gives an empty reply rather than an error Result.
            if (order == null) {
                return null;
            }
            String cert = order.getChainCert();
            if (!StringUtils.isEmpty(cert)) {
                response.setContentType("application/cer");
                response.setHeader("Content-Disposition", "attachment; filename=userCert.cer");
                response.setContentLength(cert.length());
                response.getWriter().println(cert);
                return null;
            } else {
                // An order that exists but has no chain certificate yet gets an error Result
                // instead of a file.
                return Result.error("暂无证书下载");
            }
        } catch (Exception e) {
            logger.error("/audit/download/{}/ error:" + e.getMessage(), serialNumber);
            return Result.error("下载证书失败：" + e.getMessage());
        }
    }

    /**
     * Stores a fresh UUID under one fixed cache key, so a later GET replaces the earlier value and
     * only the latest page's cookie can verify.
     */
    @GetMapping("/init")
    public String init(ModelMap modelMap) {
        String cookie = UUIDTools.generatorUUID();
        CacheUtil.cache.put(GlobalConstants.AUDIT_INIT_RANDOM, cookie);
        modelMap.put("cookie", cookie);
        return "audit/init";
    }

    /**
     * Creates the first auditor from an uploaded certificate, and only after the signature over
     * the cached init random checks out.
     */
    @PostMapping("/init")
    @ResponseBody
    public Result init(ModelMap modelMap, String cert, String signature,
                         HttpServletRequest request, HttpServletResponse response) {
        try {
            // Any existing auditor blocks initialisation, so this endpoint can create at most one
            // auditor account.
            int count = adminService.countAdmin(AUDIT_ROLE_ID);
            if (count > 0) {
                return Result.error("初始化失败,已有审计员初始化");
            }
            if (cert == null) {
                return Result.error("请选择导入证书");
            }
            String random = (String) CacheUtil.cache.getIfPresent(GlobalConstants.AUDIT_INIT_RANDOM);
            boolean result = certificateService.verifySignature(cert, random, signature);
            if (result) {
                // The random is invalidated right after a successful check, so one signature
                // cannot create a second account.
                CacheUtil.cache.invalidate(GlobalConstants.AUDIT_INIT_RANDOM);
                X509Certificate x509Certificate = CertificateConverter.fromBase64(cert);
                // BigInteger.toString gives the serial in decimal, for example 0x1F becomes "31".
                String certsn = x509Certificate.getSerialNumber().toString();
                Admin admin = new Admin();
                admin.setRoleId(AUDIT_ROLE_ID);
                admin.setCertificate(cert);
                admin.setCertificatesn(certsn);
                adminService.init(admin);
                return Result.success();
            } else {
                return Result.error("验签失败");
            }

        } catch (Exception e) {
            logger.error("/audit/init/ error:" + e.getMessage());
            return Result.error("初始化审计员失败");
        }
    }

}
