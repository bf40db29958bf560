/*
 * Serves the admin console under /admin: certificate login against a session challenge code, view
 * and save endpoints for several configuration blocks, management of OID entries, an SMS test
 * sender, and creation of the first admin. Each configuration block is kept as a JSON string in a
 * SysParam row keyed by a GlobalConfig id. Saving merges that row, reads it back, then has
 * GlobalConfig refresh its in-memory copy. Login expects GET /login first, which puts a challenge
 * code in the session for the client to sign, and POST /login checks that signature through
 * AdminService. Init likewise expects GET /init to put a random value in CacheUtil.cache, and POST
 * /init verifies the uploaded certificate's signature over it.
 */
package cn.com.ixvolio.ccms.controller;

import cn.com.ixvolio.ccms.aspect.LoggerAspect;
import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.config.PCSConfig;
import cn.com.ixvolio.ccms.config.QRCodeConfig;
import cn.com.ixvolio.ccms.config.RAConfig;
import cn.com.ixvolio.ccms.config.SVSConfig;
import cn.com.ixvolio.ccms.config.SmsConfig;
import cn.com.ixvolio.ccms.entity.Admin;
import cn.com.ixvolio.ccms.entity.OID;
import cn.com.ixvolio.ccms.entity.SysParam;
import cn.com.ixvolio.ccms.service.AdminService;
import cn.com.ixvolio.ccms.service.CertificateService;
import cn.com.ixvolio.ccms.service.OIDService;
import cn.com.ixvolio.ccms.service.SysParamService;
import cn.com.ixvolio.ccms.utils.CacheUtil;
import cn.com.ixvolio.ccms.utils.RequestUtil;
import cn.com.ixvolio.ccms.utils.SmsUtil;
import cn.com.ixvolio.ccms.utils.UUIDTools;
import cn.com.ixvolio.ccms.web.PageResult;
import cn.com.ixvolio.ccms.web.Result;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syan.netonej.http.entity.NetoneCertificate;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/admin")
public class AdminController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(AdminController.class);
    @Autowired
    private SysParamService sysParamService;

    @Autowired
    private OIDService oidService;

    @Autowired
    private CertificateService certificateService;

    @Autowired
    private AdminService adminService;

    /**
     * Landing page after a successful login; it returns the view name directly instead of going
     * through ra(), so no raConfig is put into the model here.
     */
    @RequestMapping("/index")
    public String index(HttpServletRequest request, ModelMap modelMap){
        return "/admin/ra";
    }

    @GetMapping("/login")
    public String toLogin(HttpServletRequest request, ModelMap modelMap){
        // An existing code is reused, so repeated GETs in one session show the same value until a
        // successful login removes it; a new one is made only when the attribute is absent.
        String challengeCode = (String) request.getSession().getAttribute(CHALLENGE_CODE);
        if (challengeCode == null){
            challengeCode = genChallengeCode();
            request.getSession().setAttribute(CHALLENGE_CODE, challengeCode);
        }
        modelMap.put(CHALLENGE_CODE, challengeCode);
        return "/admin/login";
    }

    @PostMapping("/login")
    @LoggerAspect
    public String doLogin(HttpServletRequest request, RedirectAttributes redirectAttributes) throws Exception {
        String userCert = request.getParameter("certValue");
        String signature = request.getParameter("signature");
        // A null result is treated as an unparseable certificate; the flash attribute carries the
        // message across the redirect back to the login page.
        NetoneCertificate certificate = certificateService.parseFromBase64String(userCert);
        if (certificate == null) {
            redirectAttributes.addFlashAttribute("errMsg", "管理员证书解析失败");
            return redirectTo("/admin/login");
        }
        String serialNumber = certificate.getDecSerial();
        // This is null if the session never loaded GET /login or already used its code in a
        // successful login; the null is passed to the service as is.
        String challengeCode = (String) request.getSession().getAttribute(CHALLENGE_CODE);
        // ADMIN_ROLE_ID is the same role id that init assigns to the first admin.
        Result<Admin> result = adminService.login(ADMIN_ROLE_ID, serialNumber, challengeCode, signature);
        if(result.getCode() == GlobalConstants.SUCCESS){
            // Removing the code means a later login in this session needs a fresh one from GET
            // /login, so the same signature cannot log in twice with it.
            request.getSession().removeAttribute(CHALLENGE_CODE);
            request.getSession().setAttribute(SESSION_ADMIN, result.getData());
            // The session id changes after the admin is stored, so the id the client held before
            // login is not the one tied to the logged-in admin; the attributes carry over.
            request.changeSessionId();
            return redirectTo("/admin/index");
        }
        // On failure the challenge code is left in the session, so the next GET /login shows the
        // same code again.
        redirectAttributes.addFlashAttribute("errMsg", result.getMsg());
        return redirectTo("/admin/login");
    }

    @GetMapping("/ra")
    public String ra(ModelMap modelMap){
        // With no stored row, an empty RAConfig is put in the model so the page can still bind its
        // fields; "active" selects the menu entry. The pcs, svs, qrcode and sms pages below follow
        // the same pattern.
        SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.RA_CONFIG);
        if (sysParam == null){
            modelMap.put("raConfig", new RAConfig());
        }else {
            RAConfig raConfig = new Gson().fromJson(sysParam.getValue(), RAConfig.class);
            modelMap.put("raConfig", raConfig);
        }
        modelMap.put("active", "ra");
        return "config/ra";
    }

    @GetMapping("/pcs")
    public String pcs(ModelMap modelMap){
        SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.PCS_CONFIG);
        if (sysParam == null){
            modelMap.put("pcsConfig", new PCSConfig());
        }else {
            PCSConfig pcsConfig = new Gson().fromJson(sysParam.getValue(), PCSConfig.class);
            modelMap.put("pcsConfig", pcsConfig);
        }
        modelMap.put("active", "pcs");
        return "config/pcs";
    }

    @GetMapping("/svs")
    public String svs(ModelMap modelMap){
        SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.SVS_CONFIG);
        if (sysParam == null){
            modelMap.put("svsConfig", new SVSConfig());
        }else {
            SVSConfig svsConfig = new Gson().fromJson(sysParam.getValue(), SVSConfig.class);
            modelMap.put("svsConfig", svsConfig);
        }
        modelMap.put("active", "svs");
        return "config/svs";
    }

    @GetMapping("/qrcode")
    public String qrcode(ModelMap modelMap){
        SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.QRCODE_CONFIG);
        if (sysParam == null){
            modelMap.put("qrCodeConfig", new QRCodeConfig());
        }else {
            QRCodeConfig qrCodeConfig = new Gson().fromJson(sysParam.getValue(), QRCodeConfig.class);
            modelMap.put("qrCodeConfig", qrCodeConfig);
        }
        modelMap.put("active", "qrcode");
        return "config/qrcode";
    }
    /**
     * Only the page shell is rendered; its rows are fetched separately through /oid/list.
     */
    @GetMapping("/oid")
    public String oid(ModelMap modelMap){
        modelMap.put("active", "oid");
        return "config/oid";
    }

    @GetMapping("/sms")
    public String sms(ModelMap modelMap){
        SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.SMS_CONFIG);
        if (sysParam == null){
            modelMap.put("smsConfig", new SmsConfig());
        }else {
            SmsConfig smsConfig = new Gson().fromJson(sysParam.getValue(), SmsConfig.class);
            modelMap.put("smsConfig", smsConfig);
        }
        modelMap.put("active", "sms");
        return "config/sms";
    }

    @PostMapping("/ra/save")
    @ResponseBody
    @LoggerAspect
    public Result saveRa(HttpServletRequest request, RAConfig raConfig){
        try {
            SysParam sysParam = new SysParam();
            sysParam.setId(GlobalConfig.RA_CONFIG);
            sysParam.setValue(new GsonBuilder().disableHtmlEscaping().create().toJson(raConfig));
            sysParamService.mergeSysParam(sysParam);

            // 刷新配置
            sysParam = sysParamService.getSysParamById(GlobalConfig.RA_CONFIG);
            // The response carries the value read back from storage, not the submitted object.
            // GlobalConfig is refreshed only after that read succeeds. Any exception in the
            // sequence ends in a logged message and a generic error.
            RAConfig storedRaConfig = new Gson().fromJson(sysParam.getValue(), RAConfig.class);
            GlobalConfig.refreshRa();
            return Result.success(storedRaConfig);
        }catch (Exception e){
            logger.error("/admin/ra/save/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/pcs/save")
    @ResponseBody
    @LoggerAspect
    public Result savePcs(HttpServletRequest request, PCSConfig pcsConfig){
        try{
            SysParam sysParam = new SysParam();
            sysParam.setId(GlobalConfig.PCS_CONFIG);
            sysParam.setValue(new GsonBuilder().disableHtmlEscaping().create().toJson(pcsConfig));
            sysParamService.mergeSysParam(sysParam);

            // 刷新配置
            sysParam = sysParamService.getSysParamById(GlobalConfig.PCS_CONFIG);
            // The saved row is read back before refreshPcs, as in saveRa.
            PCSConfig storedPcsConfig = new Gson().fromJson(sysParam.getValue(), PCSConfig.class);
            GlobalConfig.refreshPcs();
            return Result.success(storedPcsConfig);
        }catch (Exception e){
            logger.error("/admin/pcs/save/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/svs/save")
    @ResponseBody
    @LoggerAspect
    public Result saveSvs(HttpServletRequest request, SVSConfig svsConfig){
        try {
            SysParam sysParam = new SysParam();
            sysParam.setId(GlobalConfig.SVS_CONFIG);
            sysParam.setValue(new GsonBuilder().disableHtmlEscaping().create().toJson(svsConfig));
            sysParamService.mergeSysParam(sysParam);
            // The stored row is read back and returned, then refreshSvs updates the in-memory
            // copy.
            sysParam = sysParamService.getSysParamById(GlobalConfig.SVS_CONFIG);
            SVSConfig storedSvsConfig = new Gson().fromJson(sysParam.getValue(), SVSConfig.class);
            GlobalConfig.refreshSvs();
            return Result.success(storedSvsConfig);
        }catch (Exception e){
            logger.error("/admin/svs/save/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/qrcode/save")
    @ResponseBody
    @LoggerAspect
    public Result saveQRCode(HttpServletRequest request, QRCodeConfig qrCodeConfig){
        try {
            // A zero or negative expiry is replaced before storing. For example, a submitted 0 is
            // saved as DEFAULT_EXPIRY_DATES, and that is the value the response returns.
            if(qrCodeConfig.getExpiryDates() <= 0){
                qrCodeConfig.setExpiryDates(GlobalConstants.DEFAULT_EXPIRY_DATES);
            }
            SysParam sysParam = new SysParam();
            sysParam.setId(GlobalConfig.QRCODE_CONFIG);
            sysParam.setValue(new GsonBuilder().disableHtmlEscaping().create().toJson(qrCodeConfig));
            sysParamService.mergeSysParam(sysParam);
            sysParam = sysParamService.getSysParamById(GlobalConfig.QRCODE_CONFIG);
            QRCodeConfig storedQRCodeConfig = new Gson().fromJson(sysParam.getValue(), QRCodeConfig.class);
            GlobalConfig.refreshQRCode();
            return Result.success(storedQRCodeConfig);
        }catch (Exception e){
            logger.error("/admin/qrcode/save/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @GetMapping("/oid/list")
    @ResponseBody
    public PageResult list(ModelMap modelMap, HttpServletRequest request){
        // page and limit are both required. If one is missing, toString throws; if one is not
        // numeric, Integer.valueOf throws. Neither exception is caught here.
        Map<String, Object> map = RequestUtil.getParameterMap(request);
        int page = Integer.valueOf(map.get("page").toString());
        int limit = Integer.valueOf(map.get("limit").toString());
        // The string values are replaced with Integers, so for ?page=2&limit=10 the service gets
        // the numbers 2 and 10, along with every other request parameter as a filter.
        map.put("page", page);
        map.put("limit", limit);
        List<OID> list = oidService.listOIDByCondition(map);
        // The count uses the same map, so the total matches the filters used for the page of rows.
        int count = oidService.countOID(map);
        return PageResult.success(count, list);
    }

    @PostMapping("/oid/save")
    @ResponseBody
    @LoggerAspect
    public Result saveOID(HttpServletRequest request, OID oid){
        try{
            // StringUtils.isBlank rejects null, empty and whitespace-only values, so "  " counts
            // as missing.
            if(StringUtils.isBlank(oid.getOid()) || StringUtils.isBlank(oid.getValue())){
                return Result.error("数据不完整");
            }
            oidService.addOID(oid);
            return Result.success();
        }catch (DuplicateKeyException e){
            logger.error("/admin/oid/save/ error:" + e.getMessage());
            return Result.error("oid值已存在");
        }catch (Exception e){
            logger.error("/admin/oid/save/ error:" + e.getMessage());
            return Result.error("新增失败");
        }

    }

    @PostMapping("/oid/edit")
    @ResponseBody
    @LoggerAspect
    public Result editOID(HttpServletRequest request, OID oid){
        try {
            if(StringUtils.isBlank(oid.getOid()) || StringUtils.isBlank(oid.getValue())){
                return Result.error("数据不完整");
            }
            // Same validation and duplicate handling as saveOID, but it updates an existing entry
            // instead of adding one.
            oidService.editOID(oid);
            return Result.success();
        }catch (DuplicateKeyException e){
            logger.error("/admin/oid/edit/ error:" + e.getMessage());
            return Result.error("oid值已存在");

        }catch (Exception e){
            logger.error("/admin/oid/edit/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/oid/del")
    @ResponseBody
    @LoggerAspect
    public Result delOID(HttpServletRequest request, int id){
        try{
            oidService.delOID(id);
            return Result.success();
        }catch (Exception e){
            logger.error("/admin/oid/del/ error:" + e.getMessage());
            return Result.error("删除失败");
        }
    }

    @PostMapping("/oid/batchModify")
    @ResponseBody
    @LoggerAspect
    public Result batchModify(HttpServletRequest request, @RequestBody List<OID> oidList){
        try {
            oidService.batchModify(oidList);
            return Result.success();
        }catch (Exception e){
            logger.error("/admin/oid/batchModify/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/oid/batchDelete")
    @ResponseBody
    @LoggerAspect
    public Result batchDelete(HttpServletRequest request, @RequestBody List<Integer> ids){
        try {
            oidService.batchDelete(ids);
            return Result.success();
        }catch (Exception e){
            logger.error("/admin/oid/batchDelete/ error:" + e.getMessage());
            return Result.error("删除失败");
        }
    }

    @PostMapping("/sms/save")
    @ResponseBody
    @LoggerAspect
    public Result saveSms(HttpServletRequest request, SmsConfig smsConfig){
        try{
            SysParam sysParam = new SysParam();
            sysParam.setId(GlobalConfig.SMS_CONFIG);
            // Saved like the other blocks. testSms reads GlobalConfig.getSmsConfig(), so it uses
            // new values only after refreshSms has run.
            sysParam.setValue(new GsonBuilder().disableHtmlEscaping().create().toJson(smsConfig));
            sysParamService.mergeSysParam(sysParam);
            sysParam = sysParamService.getSysParamById(GlobalConfig.SMS_CONFIG);
            SmsConfig storedSmsConfig = new Gson().fromJson(sysParam.getValue(), SmsConfig.class);
            GlobalConfig.refreshSms();
            return Result.success(storedSmsConfig);
        }catch (Exception e){
            logger.error("/admin/sms/save/ error:" + e.getMessage());
            return Result.error("更新失败");
        }
    }

    @PostMapping("/sms/test")
    @ResponseBody
    @LoggerAspect
    public Result testSms(HttpServletRequest request, String cellphone, String random, String orderNo, String user, int type){
        // isEmpty rejects only null and "", so a whitespace-only number passes this check.
        if (StringUtils.isEmpty(cellphone)){
            return Result.error("缺少参数");
        }
        // type picks the template. The register type needs a numeric random, type 4 needs orderNo
        // and user, and any other value is rejected.
        if (GlobalConstants.TYPE_REGISTER == type){
            try {
                SmsConfig smsConfig = GlobalConfig.getSmsConfig();
                if (smsConfig != null) {
                    // A new SmsUtil is built on every call from the current in-memory SMS config.
                    // Credentials saved through /sms/save take effect once refreshSms has run.
                    SmsUtil smsUtil = new SmsUtil(smsConfig.getProduct(), smsConfig.getDomain(), smsConfig.getAccessKey(), smsConfig.getAccessSecret(), smsConfig.getRegionId(), smsConfig.getSignName());
                    // random must parse as an int. "123456" is sent as 123456, while "12a" or a
                    // missing value raises NumberFormatException and returns the numeric-code
                    // error.
                    return smsUtil.sendSms(GlobalConstants.TEMPLATE_REGISTER, cellphone, Integer.valueOf(random));
                } else {
                    return Result.error("短信未配置");
                }
            }catch (NumberFormatException e){
                return Result.error("请输入数字验证码");
            }
        }else if(4 == type){
            if (StringUtils.isEmpty(orderNo) || StringUtils.isEmpty(user)){
                return Result.error("缺少参数");
            }
            SmsConfig smsConfig = GlobalConfig.getSmsConfig();
            if (smsConfig != null) {
                SmsUtil smsUtil = new SmsUtil(smsConfig.getProduct(), smsConfig.getDomain(), smsConfig.getAccessKey(), smsConfig.getAccessSecret(), smsConfig.getRegionId(), smsConfig.getSignName());
                // This branch has no try block, so exceptions from SmsUtil here are not turned
                // into an error Result by this method.
                return smsUtil.sendSms(GlobalConstants.TEMPLATE_ENDORSE_MESSAGE, cellphone, orderNo, user);
            } else {
                return Result.error("短信未配置");
            }
        }else{
            return Result.error("参数错误");
        }

    }

    @GetMapping("/logout")
    public String logout(HttpServletRequest request, ModelMap modelMap){
        // Only the admin attribute is removed; the session and its other attributes, such as a
        // pending challenge code, remain.
        request.getSession().removeAttribute(SESSION_ADMIN);
        return redirectTo("/admin/login");
    }

    @GetMapping("/init")
    public String init(ModelMap modelMap){
        // All visits share one cache key, so each GET replaces the previous value, and only the
        // latest page load's value can verify.
        String cookie = UUIDTools.generatorUUID();
        CacheUtil.cache.put(GlobalConstants.ADMIN_INIT_RANDOM, cookie);
        modelMap.put("cookie", cookie);
        return "admin/init";
    }

    @PostMapping("/init")
    @ResponseBody
    public Result init(ModelMap modelMap, String cert, String signature, HttpServletRequest request, HttpServletResponse response){
        try {
            // Init is refused once any admin with this role exists, so it can create only the
            // first one.
            int count = adminService.countAdmin(ADMIN_ROLE_ID);
            if(count > 0){
                return Result.error("初始化失败,已有管理员初始化");
            }
            // This check runs only after the count query, so a missing cert is reported only while
            // no admin exists yet.
            if(cert == null){
                return Result.error("请选择导入证书");
            }
            // random is null if the entry was never set, was invalidated by a successful init or
            // is no longer cached; it is passed on unchanged.
            String random = (String) CacheUtil.cache.getIfPresent(GlobalConstants.ADMIN_INIT_RANDOM);
            boolean result = certificateService.verifySignature(cert, random, signature);
            if(result){
                // The value is invalidated right after successful verification, so a second init
                // needs a new GET /init.
                CacheUtil.cache.invalidate(GlobalConstants.ADMIN_INIT_RANDOM);
                X509Certificate x509Certificate = CertificateConverter.fromBase64(cert);
                // The serial is stored in base 10 from the BigInteger, so a certificate with
                // serial 0x1F is stored as "31".
                String certsn = x509Certificate.getSerialNumber().toString();
                Admin admin = new Admin();
                admin.setRoleId(ADMIN_ROLE_ID);
                admin.setCertificate(cert);
                admin.setCertificatesn(certsn);
                adminService.init(admin);
                return Result.success();
            }else {
                return Result.error("验签失败");
            }
        }catch (Exception e){
            logger.error("/admin/init/ error:" + e.getMessage());
            return Result.error("初始化管理员失败");
        }
    }


}
