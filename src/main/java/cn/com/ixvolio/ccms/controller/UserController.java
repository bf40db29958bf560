/*
 * Serves the /user pages and JSON endpoints for account handling and for applying for
 * certificates. Account flows check a session captcha and SMS codes before creating users, logging
 * in, resetting passwords or changing phone numbers; passwords are stored and compared as SM3
 * digests. Issuing runs in steps the client must call in order: issue sets up an RA client and
 * caches an order and endorsement under a fresh nonce; create checks the CSR and builds the
 * endorser QR code, then saves both; install merges endorser signatures and gets the certificate
 * from the RA; update records it. These steps pass state through the shared CacheUtil.cache under
 * prefixed keys and through the SESSION_USER session attribute.
 */
package cn.com.ixvolio.ccms.controller;

import cn.com.ixvolio.ccms.aspect.LoggerAspect;
import cn.com.ixvolio.ccms.aspect.OperationAspect;
import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.config.PCSConfig;
import cn.com.ixvolio.ccms.config.QRCodeConfig;
import cn.com.ixvolio.ccms.config.RAConfig;
import cn.com.ixvolio.ccms.config.SmsConfig;
import cn.com.ixvolio.ccms.entity.Certificate;
import cn.com.ixvolio.ccms.entity.Endorsement;
import cn.com.ixvolio.ccms.entity.OID;
import cn.com.ixvolio.ccms.entity.Order;
import cn.com.ixvolio.ccms.entity.OrderVo;
import cn.com.ixvolio.ccms.entity.SysParam;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.service.CertificateService;
import cn.com.ixvolio.ccms.service.EndorserService;
import cn.com.ixvolio.ccms.service.OIDService;
import cn.com.ixvolio.ccms.service.OrderService;
import cn.com.ixvolio.ccms.service.SysParamService;
import cn.com.ixvolio.ccms.service.UserService;
import cn.com.ixvolio.ccms.utils.Asn1Util;
import cn.com.ixvolio.ccms.utils.CacheUtil;
import cn.com.ixvolio.ccms.utils.DateUtil;
import cn.com.ixvolio.ccms.utils.RequestUtil;
import cn.com.ixvolio.ccms.utils.SmsUtil;
import cn.com.ixvolio.ccms.utils.UUIDTools;
import cn.com.ixvolio.ccms.vo.QueryVo;
import cn.com.ixvolio.ccms.web.Result;
import cn.com.ixvolio.jcee.common.impl.SparkSignature;
import cn.com.ixvolio.jcee.common.impl.pkcs7.PKCS7Signature;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineRA;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponse;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntity;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseGencsr;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseRA;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syan.netonej.common.key.SM2BCPublicKey;
import com.syan.netonej.http.client.PCSClient;
import com.syan.netonej.http.entity.NetonePCS;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/user")
public class UserController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(UserController.class);

	/**
	 * Services are injected by Spring; the controller's fields hold only the logger and these
	 * services, so flow state lives in the HTTP session or CacheUtil.cache.
	 */
	@Autowired
	private UserService userService;
	@Autowired
	private OrderService orderService;
	@Autowired
	private EndorserService endorserService;
	@Autowired
	private SysParamService sysParamService;
	@Autowired
	private OIDService oidService;
	@Autowired
	private CertificateService certificateService;

	/**
	 * Each page handler sets the "active" model key before picking its view; welcome only does
	 * that.
	 */
	@RequestMapping("/welcome")
	public String welcome(HttpServletRequest request, ModelMap modelMap) {

		modelMap.put("active", "welcome");

		return "/user/welcome";
	}

	@RequestMapping("/index")
	public String index(HttpServletRequest request, ModelMap modelMap) {

		modelMap.put("active", "index");

		// orderId reaches the model as a flash attribute added by apply() before its redirect
		// here; on a plain visit it is absent and the view gets no orderId.
		Integer orderId = (Integer) modelMap.get("orderId");
		if (orderId != null) {
			modelMap.put("orderId", orderId);
		}

		return "/user/index";
	}

	/**
	 * Renders the endorser login page with a QR code whose JSON payload carries a fresh random
	 * challenge, signed by the configured signing service when QR signing is enabled.
	 */
	@RequestMapping("/endorser")
	public String endorserLogin(HttpServletRequest request, ModelMap modelMap) {

		modelMap.put("active", "endorser");

		try {

			// 32 random bytes Base64-encode to a 44-character challenge string.
			byte[] buf = new byte[32];
			new SecureRandom().nextBytes(buf);
			String challengeCode = Base64.encodeBase64String(buf);

			// A TreeMap makes the JSON keys come out sorted (data, retUrl, service, type), so the
			// same values always give the same text to sign.
			Map<String, Object> qrmap = new TreeMap<>();
			String root = "";
			int enable = GlobalConstants.DISABLE;
			QRCodeConfig qrCodeConfig = GlobalConfig.getQrCodeConfig();
			if (qrCodeConfig != null) {
				// With no callback URL configured, root stays empty and retUrl becomes the
				// relative path "/ext/login".
				root = qrCodeConfig.getCallbackUrl() == null ? "" : qrCodeConfig.getCallbackUrl();
				enable = qrCodeConfig.getEnable();
			}
			qrmap.put("service", "chaincert");
			qrmap.put("type", GlobalConstants.LOGIN);
			qrmap.put("retUrl", root + "/ext/login");
			qrmap.put("data", challengeCode);

			String content = new GsonBuilder().disableHtmlEscaping().create().toJson(qrmap);
			if (enable == GlobalConstants.ENABLE) {
				// The signing service is given the Base64 of the JSON's UTF-8 bytes, not the JSON
				// text itself.
				String b64InData = org.apache.commons.codec.binary.Base64
						.encodeBase64String(content.getBytes("UTF-8"));
				PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
				PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
				NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid",
						b64InData, "0", null);
				// A QR code and challenge are shown only when the signing call returns the success
				// status; on any other status the page gets only errMsg.
				if (netonePCS.getStatusCode() == GlobalConstants.HTTP_SUCCESS) {
					String signature = netonePCS.getRetBase64String();
					// The signature is added to a reparsed copy of the signed JSON; Gson's
					// JsonObject keeps insertion order, so "signature" follows the four signed
					// keys.
					JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
					jsonObject.addProperty("signature", signature);
					content = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonObject);
					// The 350x350 PNG is Base64-encoded so the template can embed the image
					// directly from the model.
					ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8")
							.to(ImageType.PNG).stream();

					String baseImg = org.apache.commons.codec.binary.Base64.encodeBase64String(out.toByteArray());

					modelMap.put("url", baseImg);
					modelMap.put("challengeCode", challengeCode);
				} else {
					modelMap.put("errMsg", "签名失败：" + netonePCS.getStatusCodeMessage());
				}
			} else {
				ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8")
						.to(ImageType.PNG).stream();

				String baseImg = org.apache.commons.codec.binary.Base64.encodeBase64String(out.toByteArray());

				modelMap.put("url", baseImg);
				modelMap.put("challengeCode", challengeCode);
			}
		} catch (Exception e) {
			logger.error("/user/endorser/ error:" + e.getMessage());
			modelMap.put("errMsg", "error：" + e.getMessage());
		}

		return "/user/endorser";
	}

	@RequestMapping("/endorsement")
	public String endorsement(HttpServletRequest request, ModelMap modelMap) {

		modelMap.put("active", "endorsement");

		return "/endorser/list";
	}

	/**
	 * 获取可用证书oid
	 *
	 * @param request
	 * @param modelMap
	 * @return
	 */
	@PostMapping("/getOIDEnable")
	@ResponseBody
	public Result getOIDEnable(HttpServletRequest request, ModelMap modelMap) {

		// The raw map filters OIDs by enable = ENABLE, so disabled OIDs are left out of the list.
		Map paramMap = new HashMap<>();
		paramMap.put("enable", GlobalConstants.ENABLE);
		List<OID> oidList = oidService.listOIDByCondition(paramMap);

		return Result.success(oidList);
	}

	@GetMapping("/register")
	public String toRegister() {
		return "/user/register";
	}

	@PostMapping("/register")
	@ResponseBody
	@LoggerAspect
	@OperationAspect(operation = "注册系统", role = "USER")
	public Result register(HttpServletRequest request, SysUser user, String challenge, String verifyCode) {

		HttpSession session = request.getSession();
		// The captcha is removed from the session before it is compared, so each captcha value
		// allows one attempt, right or wrong.
		String serverCode = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
		session.removeAttribute("KAPTCHA_SESSION_KEY");
		if (!verifyCode.equals(serverCode)) {
			return Result.error("验证码错误");
		}

		String username = user.getUsername();
		String password = user.getPassword();
		String cellphone = user.getCellphone();

		// The key is "<type>-<cellphone>", the format sendsms uses when it stores the code; for
		// type 1 and cellphone C the key is "1-C".
		String key = new StringBuilder().append(GlobalConstants.TYPE_REGISTER).append("-").append(cellphone).toString();
		String random = (String) CacheUtil.cache.getIfPresent(key);
		// A missing or empty cached code fails the same way as a wrong one.
		if (StringUtils.isEmpty(random) || !random.equals(challenge)) {
			return Result.error("短信验证码错误");
		}

		try {
			if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)
					&& StringUtils.isNotBlank(cellphone)) {
				// Username is checked before cellphone, so when both are taken the username error
				// is reported.
				SysUser u = userService.findUserByUsername(username);
				if (u == null) {
					u = userService.findUserByCellphone(cellphone);
					if (u == null) {
						// The stored password is the SM3 digest from Asn1Util; doLogin and
						// changePassword compare against the same digest.
						String pwd = Asn1Util.sm3Digest(password);
						user.setPassword(pwd);

						int i = userService.createUser(user);
						// createUser reports an affected-row count, and only exactly 1 counts as
						// success.
						if (i == 1) {
							return Result.success();
						} else {
							return Result.error("注册失败");
						}
					} else {
						return Result.error("手机号已存在");
					}
				} else {
					return Result.error("用户名已存在");
				}
			} else {
				return Result.error("请填写完整的信息");
			}

		} catch (Exception e) {
			// Exceptions from the service or digest calls become an error Result carrying the
			// exception message.
			logger.error("/user/register/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}

	}

	@PostMapping("/sendsms")
	@ResponseBody
	@LoggerAspect
	public Result sendsms(HttpServletRequest request) {

		// type selects both the cache key and the SMS template; Integer.valueOf throws on a null
		// or non-numeric type, and this method has no catch.
		String cellphone = request.getParameter("cellphone");
		String type = request.getParameter("type");
		if (StringUtils.isNotEmpty(cellphone)) {

			if (GlobalConstants.TYPE_RETRIEVE_PASSWORD == Integer.valueOf(type)) {
				// For password retrieval the cellphone must already belong to a user before any
				// code is made.
				SysUser user = userService.findUserByCellphone(cellphone);
				if (user == null) {
					return Result.error("该手机号未注册");
				}
			}

			// 6-digit code in [100000, 999999]
			int random = 100000 + new SecureRandom().nextInt(900000);

			// The key uses the raw type text, and a new code replaces the earlier one for the same
			// type and phone, so only the latest code matches. The code is cached even if SMS is
			// not configured or the type turns out unsupported.
			String key = type + "-" + cellphone;
			CacheUtil.cache.put(key, random + "");

			SmsConfig smsConfig = GlobalConfig.getSmsConfig();
			if (smsConfig == null) {
				return Result.error("请联系管理员配置短信服务");
			}
			SmsUtil smsUtil = new SmsUtil(smsConfig.getProduct(), smsConfig.getDomain(), smsConfig.getAccessKey(),
					smsConfig.getAccessSecret(), smsConfig.getRegionId(), smsConfig.getSignName());

			// Each supported type maps to its own SMS template; any other numeric type ends in the
			// unsupported-type error after the code has been cached.
			if (GlobalConstants.TYPE_REGISTER == Integer.valueOf(type)) {
				return smsUtil.sendSms(GlobalConstants.TEMPLATE_REGISTER, cellphone, random);
			} else if (GlobalConstants.TYPE_RETRIEVE_PASSWORD == Integer.valueOf(type)) {
				return smsUtil.sendSms(GlobalConstants.TEMPLATE_RETRIEVE_PASSWORD, cellphone, random);
			} else if (GlobalConstants.TYPE_MODIFY_CELLPHONE == Integer.valueOf(type)) {
				return smsUtil.sendSms(GlobalConstants.TEMPLATE_MODIFY_CELLPHONE, cellphone, random);
			}
			return Result.error("不支持的类型");
		} else {
			return Result.error("请输入手机号");
		}
	}

	@GetMapping("/validate")
	public String toValidate() {
		return "/user/validate";
	}

	/**
	 * Step one of password recovery: checks the retrieve-password SMS code for the phone, then
	 * returns a UUID ticket that reset and toReset accept instead of the phone number.
	 */
	@PostMapping("/validate")
	@ResponseBody
	@LoggerAspect
	public Result validate(HttpServletRequest request) {

		String cellphone = request.getParameter("cellphone");
		String challenge = request.getParameter("challenge");
		if (StringUtils.isNotBlank(cellphone) && StringUtils.isNotBlank(challenge)) {

			String key = new StringBuilder().append(GlobalConstants.TYPE_RETRIEVE_PASSWORD).append("-").append(cellphone).toString();
			String random = (String) CacheUtil.cache.getIfPresent(key);
			if (StringUtils.isEmpty(random) || !random.equals(challenge)) {
				return Result.error("短信验证码错误");
			}

			String code = UUIDTools.generatorUUID();
			// The ticket maps to the cellphone under VALIDATE_PREFIX and is not removed here, so
			// it stays valid for as long as the cache keeps it.
			CacheUtil.cache.put(GlobalConstants.VALIDATE_PREFIX + code, cellphone);

			return Result.success(code);
		} else {
			return Result.error("手机号或验证码为空");
		}
	}

	@GetMapping("/reset")
	public String toReset(ModelMap modelMap, HttpServletRequest request) {

		// The "submit" parameter carries the ticket from validate; an unknown or missing ticket
		// sends the user back to the validate page.
		String code = request.getParameter("submit");

		String cellphone = (String) CacheUtil.cache.getIfPresent(GlobalConstants.VALIDATE_PREFIX + code);
		if (StringUtils.isNotEmpty(cellphone)) {
			modelMap.put("code", code);
			return "/user/reset";
		}

		return "/user/validate";
	}

	@PostMapping("/reset")
	@ResponseBody
	@LoggerAspect
	public Result reset(HttpServletRequest request) {

		// Here "challenge" is the UUID ticket from validate, not the SMS code.
		String challenge = request.getParameter("challenge");
		String password = request.getParameter("password");

		try {
			String cellphone = (String) CacheUtil.cache.getIfPresent(GlobalConstants.VALIDATE_PREFIX + challenge);
			if (StringUtils.isNotEmpty(cellphone)) {
				// The account is found through the cellphone the ticket points to, and only its
				// password digest is replaced.
				SysUser user = userService.findUserByCellphone(cellphone);
				String pwd = Asn1Util.sm3Digest(password);
				user.setPassword(pwd);
				userService.modifyUser(user);
				return Result.success();
			}
			return Result.error("无效的手机号");
		} catch (Exception e) {
			logger.error("/user/reset/ error:" + e.getMessage());
			return Result.error("重置密码出错：" + e.getMessage());
		}
	}

	@GetMapping("/login")
	public String toLogin(SysUser sysUser) {
		return "/user/login";
	}

	@PostMapping("/login")
	@ResponseBody
	@OperationAspect(operation = "登录系统", role = "USER")
	public Result doLogin(HttpServletRequest request, SysUser sysUser, String verifyCode) throws Exception {

		// Same single-use captcha check as register.
		HttpSession session = request.getSession();
		String serverCode = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
		session.removeAttribute("KAPTCHA_SESSION_KEY");
		if (!verifyCode.equals(serverCode)) {
			return Result.error("验证码错误");
		}

		String username = sysUser.getUsername();
		String password = sysUser.getPassword();
		// The submitted password is digested before lookup; an unknown user and a wrong password
		// give the same error.
		String pwd = Asn1Util.sm3Digest(password);

		SysUser u = userService.findUserByUsername(username);
		if (u != null) {
			if (u.getPassword().equals(pwd)) {
				request.getSession().setAttribute(SESSION_USER, u);
				// The user is stored first and then the session id is changed; changeSessionId
				// keeps the session's attributes under the new id.
				request.changeSessionId();
				return Result.success();
			}
		}

		return Result.error("用户名或密码错误");
	}

	/**
	 * First issuing step: gathers the applicant's details, sets up or reuses an RA client, caches
	 * an unsaved order and endorsement under a new nonce, and returns the RA's CSR-generation
	 * response with that nonce added.
	 */
	@RequestMapping("/issue")
	@ResponseBody
	@LoggerAspect
	public String issue(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> errMap = new HashMap<>();

		try {
			String name = request.getParameter("name");
			String idNoType = request.getParameter("idNoType");

			String idNo = request.getParameter("idNo");
			String code = request.getParameter("code");

			String notBefore = request.getParameter("notBefore");
			String notAfter = request.getParameter("notAfter");
			String oid = request.getParameter("oid");

			// TreeMap keeps the applyInfo JSON keys in sorted order.
			Map<String, Object> applyInfoMap = new TreeMap<>();

			Integer type = Integer.valueOf(request.getParameter("type"));
			// PERSONAL applications record idNoType and idNo; every other type value is stored as
			// COMPANY with an organisation code.
			if (GlobalConstants.PERSONAL == type) {
				applyInfoMap.put("type", GlobalConstants.PERSONAL);
				applyInfoMap.put("name", name);
				applyInfoMap.put("idNoType", Integer.valueOf(idNoType));
				applyInfoMap.put("idNo", idNo);
			} else {
				applyInfoMap.put("type", GlobalConstants.COMPANY);
				applyInfoMap.put("name", name);
				applyInfoMap.put("code", code);
			}

			applyInfoMap.put("notBefore", notBefore);
			applyInfoMap.put("notAfter", notAfter);
			applyInfoMap.put("oid", oid);

			// RA settings are read as JSON from the system parameter table; Gson returns null for
			// a null or empty stored value, which is the first not-configured case.
			SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.RA_CONFIG);
			RAConfig raConfig = new Gson().fromJson(sysParam.getValue(), RAConfig.class);
			if (raConfig == null) {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", "RA未配置,请联系管理员配置");

				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}
			String url = raConfig.getUrl();
			String identityCert = raConfig.getIdentityCert();
			String identityPrivateKey = raConfig.getIdentityPrivateKey();
			String raId = raConfig.getRaId();
			// All four RA settings must be non-empty before any RA call is made.
			if (StringUtils.isEmpty(url) || StringUtils.isEmpty(identityCert) || StringUtils.isEmpty(identityPrivateKey)
					|| StringUtils.isEmpty(raId)) {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", "RA未配置,请联系管理员配置");

				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

			UniraClientOnlineRA ucoRA = new UniraClientOnlineRA(url, identityCert, identityPrivateKey);
			// The RA definition supplies the entity template that generateClient fills in for a
			// new client.
			UniraResponseRA ura = ucoRA.get(raId);

			UniraClientOnlineClient ucoClient = new UniraClientOnlineClient(url, identityCert, identityPrivateKey);

			String clientId;
			Order order;
			String orderId = request.getParameter("orderId");
			Endorsement endorsement = new Endorsement();
			// When orderId is given, the existing order's RA client is reused, but only if the
			// session user owns that order; an order that is not found throws, and the catch turns
			// that into an error response.
			if (StringUtils.isNotEmpty(orderId)) {
				int orderid = Integer.valueOf(orderId);
				order = orderService.getOrderById(orderid);
				SysUser sysUser = (SysUser) request.getSession().getAttribute(SESSION_USER);
				if (sysUser == null || !sysUser.getId().equals(order.getUserId())) {
					errMap.put("status", GlobalConstants.ERROR);
					errMap.put("error", "无权操作该订单");
					return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
				}
				endorsement.setOrderId(orderid);

				clientId = order.getClientId();
			} else {
				// A new order gets a fresh RA client built from the RA's entity template with the
				// applicant name filled in; the order exists only in memory until create saves it.
				order = new Order();
				SysUser sysUser = (SysUser) request.getSession().getAttribute(SESSION_USER);
				if (sysUser == null) {
					errMap.put("status", GlobalConstants.ERROR);
					errMap.put("error", "用户不存在,请重新登录");
					return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
				}
				order.setUserId(sysUser.getId());

				User user = new User(name);
				List<Map> clientMap = generateClient(ura, user);

				UniraResponseClient urClient = ucoClient.add(ura.getId(), clientMap);
				if (urClient.isFailed()) {
					errMap.put("status", GlobalConstants.ERROR);
					// Only the first RA error message is returned.
					errMap.put("error", urClient.getErrorMessages().get(0).toString());
					return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
				}
				clientId = urClient.getId();
				order.setClientId(clientId);
			}

			endorsement.setApplyInfo(new GsonBuilder().disableHtmlEscaping().create().toJson(applyInfoMap));

			// oid is a comma-separated list; the matching values become applyPurpose in
			// List.toString form, e.g. two values a and b give "[a, b]". With no matches
			// applyPurpose stays unset.
			String[] oids = oid.split(",");
			List<String> oidValues = oidService.getValueByOID(Arrays.asList(oids));
			if (oidValues.size() > 0) {
				endorsement.setApplyPurpose(oidValues.toString());
			}

			/**
			 * 生成1个6位纯数字的验证码
			 */
			String challengeCode = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			// The six-digit challenge code is returned to the applicant by create and redraw
			// alongside the QR code.
			endorsement.setChallengeCode(challengeCode);

			// 产生nonce
			byte[] buf = new byte[32];
			new SecureRandom().nextBytes(buf);
			// 32 random bytes give a 44-character nonce. It is the cache key suffix here, goes
			// into the QR code in create, and is later used to look up orders and endorsements.
			String nonce = Base64.encodeBase64String(buf);
			endorsement.setNonce(nonce);

			endorsement.setStatus(GlobalConstants.ENDORSEMENT_CREATE);
			// createDate set here is the base create uses to work out the endorsement expiry.
			endorsement.setCreateDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));

			Map<String, Object> map = new HashMap<>();
			map.put("order", order);
			map.put("endorsement", endorsement);
			// Order and endorsement are kept only in the cache under ISSUE_PREFIX plus nonce;
			// create mutates and saves these same objects.
			CacheUtil.cache.put(GlobalConstants.ISSUE_PREFIX + nonce, map);

			// The client is expected to send back this nonce with its generated CSR to /create,
			// which is why it is added to the RA's response.
			UniraResponseGencsr gencsr = ucoClient.issueGencsr(clientId, "csp");
			if (!gencsr.isFailed()) {
				String ajaxResp = gencsr.generateAjaxResponse();
				JsonObject jsonObject = new JsonParser().parse(ajaxResp).getAsJsonObject();
				jsonObject.addProperty("nonce", nonce);
				ajaxResp = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonObject);
				return ajaxResp;
			} else {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", gencsr.getErrorMessages().get(0).toString());
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

		} catch (Exception e) {
			logger.error("/user/issue/ error:" + e.getMessage());
			errMap.put("status", GlobalConstants.ERROR);
			errMap.put("error", e.getMessage());
			return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
		}
	}

	@PostMapping("/create")
	@ResponseBody
	@LoggerAspect
	public String createPKCS10(ModelMap modelMap, HttpServletRequest request) {

		try {
			// Second issuing step: the client returns the nonce from issue plus its Base64 CSR and
			// token info.
			Map<String, String> map = RequestUtil.getParameterStringMap(request);
			String nonce = map.get("nonce");
			String csr = map.get("csr");
			String tokenInfo = map.get("tokeninfo");

			PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest(Base64.decodeBase64(csr));
			// The SM2 public key is taken from the CSR's SubjectPublicKeyInfo bit string.
			byte[] pubKey = pkcs10.getSubjectPublicKeyInfo().getPublicKeyData().getOctets();

			SM2BCPublicKey sm2BCPublicKey = new SM2BCPublicKey(pubKey);
			SparkSignature sm2Signature = SparkSignature.getInstance("ECDSASM2withSM3");
			sm2Signature.initVerify(sm2BCPublicKey);
			// The CSR is parsed again as a raw CertificationRequest to get the exact DER of the
			// request info and the signature bits. Verifying that self-signature with the embedded
			// key shows the CSR was signed by the holder of that key.
			CertificationRequest cr = new CertificationRequest(ASN1Sequence.getInstance(Base64.decodeBase64(csr)));
			sm2Signature.update(cr.getCertificationRequestInfo().getEncoded());
			boolean verified = sm2Signature.verify(cr.getSignature().getBytes());
			if (!verified) {
				Map<String, Object> errMap = new HashMap<>();
				// Error bodies from this method use the "code" key, while issue and install put
				// the error status under "status".
				errMap.put("code", GlobalConstants.ERROR);
				errMap.put("error", "CSR不匹配");
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

			// A nonce that is absent from the cache, whether unknown or no longer held, ends the
			// flow with an error.
			Map<String, Object> issueMap = (Map<String, Object>) CacheUtil.cache.getIfPresent(GlobalConstants.ISSUE_PREFIX + nonce);
			if (issueMap == null) {
				Map<String, Object> errMap = new HashMap<>();
				errMap.put("code", GlobalConstants.ERROR);
				errMap.put("error", "容器已失效");
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}
			Order order = (Order) issueMap.get("order");
			Endorsement endorsement = (Endorsement) issueMap.get("endorsement");

			order.setCsr(csr);
			order.setTokenInfo(tokenInfo);
			// Order and endorsement are the cached objects from issue; they are changed in place
			// and then saved below.
			order.setStatus(GlobalConstants.ORDER_PKCS10);

			Map<String, Object> qrmap = new TreeMap<>();
			String root = "";
			int enable = GlobalConstants.DISABLE;
			int expiryDates = GlobalConstants.DEFAULT_EXPIRY_DATES;
			QRCodeConfig qrCodeConfig = GlobalConfig.getQrCodeConfig();
			if (qrCodeConfig != null) {
				root = qrCodeConfig.getCallbackUrl() == null ? "" : qrCodeConfig.getCallbackUrl();
				enable = qrCodeConfig.getEnable();
				// A configured expiry of 0 days falls back to DEFAULT_EXPIRY_DATES.
				expiryDates = qrCodeConfig.getExpiryDates() == 0 ? GlobalConstants.DEFAULT_EXPIRY_DATES : qrCodeConfig.getExpiryDates();
			}
			// Sorted payload keys: applyUrl, data, retUrl, service, type, with data carrying the
			// nonce the endorser's app sends back.
			qrmap.put("service", "chaincert");
			qrmap.put("type", GlobalConstants.ENDORSE);
			qrmap.put("retUrl", root + "/ext/endorser");
			qrmap.put("applyUrl", root + "/ext/getApplyInfo");
			qrmap.put("data", nonce);

			String content = new GsonBuilder().disableHtmlEscaping().create().toJson(qrmap);
			String baseImg;
			if (enable == GlobalConstants.ENABLE) {
				String b64InData = org.apache.commons.codec.binary.Base64
						.encodeBase64String(content.getBytes("UTF-8"));
				PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
				PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
				NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid",
						b64InData, "0", null);
				if (netonePCS.getStatusCode() != GlobalConstants.HTTP_SUCCESS) {
					Map<String, Object> errMap = new HashMap<>();
					errMap.put("code", GlobalConstants.ERROR);
					errMap.put("error", "签名失败：" + netonePCS.getStatusCodeMessage());

					return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
				}
				String signature = netonePCS.getRetBase64String();
				// Unlike endorserLogin, the signature goes into the TreeMap, so in the
				// reserialized JSON it sorts between service and type.
				qrmap.put("signature", signature);
				content = new GsonBuilder().disableHtmlEscaping().create().toJson(qrmap);
				ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8")
						.to(ImageType.PNG).stream();

				baseImg = Base64.encodeBase64String(out.toByteArray());
			} else {
				ByteArrayOutputStream out = QRCode.from(content).withSize(350, 350).withCharset("UTF8")
						.to(ImageType.PNG).stream();
				baseImg = Base64.encodeBase64String(out.toByteArray());
			}

			// The image is stored on the endorsement so redraw can return it later without
			// rebuilding it.
			endorsement.setBaseimg(baseImg);

			Timestamp createDate = endorsement.getCreateDate();
			LocalDateTime ldt = DateUtil.timestamp2LocalDateTime(createDate);
			// Expiry counts from the endorsement's creation in issue, not from now; created at
			// 10:00 on day D with 7 days gives 10:00 on day D+7.
			ldt = ldt.plusDays(expiryDates);

			Timestamp expiryDate = DateUtil.localDateTime2Timestamp(ldt);

			endorsement.setExpiryDate(expiryDate);

			// Order and endorsement are saved here for the first time, in a single service call.
			endorserService.createEndorsement(order, endorsement);

			Map<String, Object> retMap = new HashMap<>();
			retMap.put("code", GlobalConstants.SUCCESS);
			retMap.put("url", baseImg);
			retMap.put("challengeCode", endorsement.getChallengeCode());
			retMap.put("expiryDates", expiryDates);
			retMap.put("expiryDate", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ldt));

			return new GsonBuilder().disableHtmlEscaping().create().toJson(retMap);
		} catch (Exception e) {
			logger.error("/user/create/ error:" + e.getMessage());
			Map<String, Object> errMap = new HashMap<>();
			errMap.put("code", GlobalConstants.ERROR);
			errMap.put("error", e.getMessage());
			return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
		}
	}

	@PostMapping("/install")
	@ResponseBody
	@LoggerAspect
	public String install(HttpServletRequest request) {

		Map<String, Object> errMap = new HashMap<>();
		try {

			// Third issuing step, keyed by the order's serial number; the order must already be in
			// ORDER_ENDORSEMENT status.
			String serialNumber = request.getParameter("serialNumber");
			if (StringUtils.isEmpty(serialNumber)) {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", "序列号为空");
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

			// A missing RA config is replaced by an empty RAConfig, so its getters return unset
			// values instead of the config being null.
			RAConfig raConfig = GlobalConfig.getRaConfig();
			if (raConfig == null) {
				raConfig = new RAConfig();
			}
			String url = raConfig.getUrl();
			String identityCert = raConfig.getIdentityCert();
			String identityPrivateKey = raConfig.getIdentityPrivateKey();

			// An unknown serial number gives a null order; the status check then throws and the
			// catch returns an error.
			Order order = orderService.getOrderBySerialNumber(serialNumber);

			if (order.getStatus() != GlobalConstants.ORDER_ENDORSEMENT) {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", "该申请暂无人授权,不得签发");
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

			String clientId = order.getClientId();

			UniraClientOnlineClient proxy = new UniraClientOnlineClient(url, identityCert, identityPrivateKey);

			boolean doublecert = raConfig.getDoubleCert() == GlobalConstants.ENABLE;

			Enumeration enu = request.getParameterNames();
			while (enu.hasMoreElements()) {
				String paraName = (String) enu.nextElement();
				System.out.println(paraName + "=" + request.getParameter(paraName));
			}

			// The CSR and token info saved by create are sent to the RA for issuing.
			Map reqMap = new HashMap<>();
			reqMap.put("action", "install");
			reqMap.put("csr", order.getCsr());
			reqMap.put("tokeninfo", order.getTokenInfo());
			reqMap.put("doubleCert", String.valueOf(doublecert));
			reqMap.put("api", "skf");

			PKCS7Signature pkcs7Signature = new PKCS7Signature();
			List<Endorsement> endorsementList = endorserService.listByOrderId(order.getId());
			List<byte[]> pkcs7List = new ArrayList<>();
			// Only endorsements in ENDORSE status count; their Base64 PKCS#7 signatures are merged
			// into one CMS structure and attached to the RA client before approval. With none,
			// setCse is skipped.
			for (Endorsement e : endorsementList) {
				if (e.getStatus() == GlobalConstants.ENDORSEMENT_ENDORSE) {
					String p7 = e.getPkcs7();
					byte[] b = Base64.decodeBase64(p7);
					pkcs7List.add(b);
				}
			}
			if (pkcs7List.size() > 0) {
				CMSSignedData cmsSignedData = pkcs7Signature.mergePkcs7(pkcs7List, Boolean.TRUE);
				byte[] b = cmsSignedData.getEncoded();
				String cse = Base64.encodeBase64String(b);
				proxy.setCse(clientId, cse);
			}

			// The client must be approved before issuing; "1y" and reqMap are passed to the RA
			// call unchanged.
			UniraResponse userResponse = proxy.approve(clientId);
			if (!userResponse.isFailed()) {
				UniraResponseCrt crt = proxy.issueAjax(clientId, "1y", reqMap, doublecert);
				if (!crt.isFailed()) {

					String crtAjaxResponse = crt.generateAjaxResponse();
					JsonObject jsonObject = new JsonParser().parse(crtAjaxResponse).getAsJsonObject();
					// containername is set to the order's RA client id before the response is
					// returned.
					jsonObject.addProperty("containername", order.getClientId());

					// serializeNulls keeps null fields in the RA response; this builder leaves
					// HTML escaping on.
					crtAjaxResponse = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
					String cert = crt.getSigCertificate();
					// The signing certificate is cached under SN_UPDATE_PREFIX plus the serial
					// number; the order is not changed here, and update stores it.
					CacheUtil.cache.put(GlobalConstants.SN_UPDATE_PREFIX + order.getSerialNumber(), cert);
					return crtAjaxResponse;
				} else {
					errMap.put("status", GlobalConstants.ERROR);
					errMap.put("error", crt.getErrorMessages().get(0).toString());
					return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
				}
			} else {
				errMap.put("status", GlobalConstants.ERROR);
				errMap.put("error", userResponse.getErrorMessages().get(0).toString());
				return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
			}

		} catch (Exception e) {
			logger.error("/user/install/ error:" + e.getMessage());
			errMap.put("status", GlobalConstants.ERROR);
			errMap.put("error", e.getMessage());
			return new GsonBuilder().disableHtmlEscaping().create().toJson(errMap);
		}
	}

	@PostMapping("/update")
	@ResponseBody
	@LoggerAspect
	public Result update(ModelMap modelMap, HttpServletRequest request) {

		try {
			String serialNumber = request.getParameter("serialNumber");
			// Final step: works only if install cached a certificate for this serial number;
			// otherwise an error Result without a message is returned.
			String chainCert = (String) CacheUtil.cache.getIfPresent(GlobalConstants.SN_UPDATE_PREFIX + serialNumber);
			if (StringUtils.isNotEmpty(chainCert)) {
				// A partial Order with only serial number, certificate, status and install date is
				// passed to modifyOrder; the order is then reloaded by serial number to get its
				// id.
				Order order = new Order();
				order.setSerialNumber(serialNumber);
				order.setChainCert(chainCert);
				order.setStatus(GlobalConstants.ORDER_INSTALL);
				order.setInstallDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));
				orderService.modifyOrder(order);

				Order installedOrder = orderService.getOrderBySerialNumber(serialNumber);
				List<Endorsement> endorsementList = endorserService.listByOrderId(installedOrder.getId());
				List<Integer> endorsementIds = new ArrayList<>();
				for (Endorsement endorsement : endorsementList) {
					// Only endorsements in ENDORSE status are passed to batchUpdateStatus.
					if (endorsement.getStatus() == GlobalConstants.ENDORSEMENT_ENDORSE) {
						endorsementIds.add(endorsement.getId());
					}
				}
				endorserService.batchUpdateStatus(endorsementIds);
				return Result.success();
			} else {
				return Result.error();
			}
		} catch (Exception e) {
			logger.error("/user/update/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}

	@GetMapping("/list")
	public String list(ModelMap modelMap) {
		modelMap.put("active", "list");
		return "user/list";
	}

	@GetMapping("/chaincertDetail")
	public String chainCertDetail(HttpServletRequest request, ModelMap modelMap) {
		// The order is found by the endorsement nonce, and its stored chain certificate is parsed
		// for the detail view.
		String nonce = request.getParameter("nonce");
		Order order = orderService.getOrderByNonce(nonce);
		String certString = order.getChainCert();
		Certificate certificate = userService.getCert(certString);
		modelMap.put("x509", certificate);
		return "user/detail";
	}

	@GetMapping("/endorserDetail")
	public String endorserDetail(HttpServletRequest request, ModelMap modelMap) {
		String nonce = request.getParameter("nonce");
		// Same detail view, but filled from the endorser certificate stored on the endorsement.
		Endorsement endorsement = endorserService.findByNonce(nonce);
		String certString = endorsement.getEndorserCert();
		Certificate certificate = userService.getCert(certString);
		modelMap.put("x509", certificate);
		return "user/detail";
	}

	@PostMapping("/redraw")
	@ResponseBody
	public Result redraw(ModelMap modelMap, HttpServletRequest request) {
		try {
			String nonce = request.getParameter("nonce");
			// Returns the stored QR image and challenge code so the client can show them again
			// without creating a new endorsement.
			Endorsement endorsement = endorserService.findByNonce(nonce);
			String baseimg = endorsement.getBaseimg();
			String challengeCode = endorsement.getChallengeCode();

			Timestamp expiryDate = endorsement.getExpiryDate();
			LocalDateTime ldt = DateUtil.timestamp2LocalDateTime(expiryDate);

			LocalDateTime now = LocalDateTime.now();

			Duration duration = Duration.between(now, ldt);
			// toDays drops any part of a day, rounding toward zero: 2 days 23 hours left gives 2,
			// and 5 hours past expiry gives 0. Only a full day or more past gives a negative
			// number.
			Long expiryDates = duration.toDays();

			Map<String, String> map = new HashMap<>();
			map.put("baseimg", baseimg);
			map.put("challengeCode", challengeCode);
			map.put("expiryDates", String.valueOf(expiryDates));
			map.put("expiryDate", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ldt));
			return Result.success(map);
		} catch (Exception e) {
			logger.error("/user/redraw/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}

	@RequestMapping(value = "/data")
	@ResponseBody
	@LoggerAspect
	public Map<String, Object> data(HttpServletRequest request, QueryVo queryVo, @RequestParam("page") int page,
			@RequestParam("limit") int limit) {
		try {
			// Without a logged-in user the filter is set to -1 instead of being left unset.
			SysUser sysUser = (SysUser) request.getSession().getAttribute(SESSION_USER);
			if (sysUser != null) {
				queryVo.setUserId(sysUser.getId());
			} else {
				queryVo.setUserId(-1);
			}

			List<OrderVo> orders = userService.getOrder(queryVo, page, limit);
			int count = userService.countOrder(queryVo);
			// The response carries code, msg, count (the total) and data (the current page); on
			// failure an empty map with none of these keys is returned.
			Map<String, Object> map = new HashMap<>(4);
			map.put("code", GlobalConstants.SUCCESS);
			map.put("msg", "");
			map.put("count", count);
			map.put("data", orders);
			return map;
		} catch (Exception e) {
			logger.error("/user/data/ error:" + e.getMessage());
			return new HashMap<>(4);
		}

	}

	/*
	 * Generate certificate User information
	 */
	private List<Map> generateClient(UniraResponseRA urRA, User user) {
		// Builds the RA client's name/value list from the RA's entity template. Only the entity
		// with short name "s_name" gets the applicant's name; the others keep the RA's values. The
		// entity objects themselves are changed in place.
		String shortNameOfName = "s_name";
		List<UniraResponseEntity> entitySet = urRA.getEntitySet();
		List<Map> enList = new ArrayList<>();
		for (UniraResponseEntity en : entitySet) {
			String shortName = en.getShortName();
			if (shortName != null) {
				if (en.getShortName().equals(shortNameOfName)) {
					en.setValue(user.getName());
				}
			}
			Map entity = new HashMap<>();
			entity.put("name", en.getName());
			entity.put("value", en.getValue());
			enList.add(entity);
		}
		return enList;
	}

	/**
	 * Holds only the applicant name passed to generateClient.
	 */
	class User {
		String name;

		public User(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	@GetMapping("/logout")
	public String logout(HttpServletRequest request, ModelMap modelMap) {

		// Both the user and the endorser login are removed, but the session itself is kept.
		request.getSession().removeAttribute(SESSION_USER);
		request.getSession().removeAttribute(SESSION_ENDORSER);

		return redirectTo("/user/login");
	}

	@RequestMapping("/info")
	public String info(HttpServletRequest request, ModelMap modelMap) {

		modelMap.put("active", "info");

		SysUser sysUser = (SysUser) request.getSession().getAttribute(SESSION_USER);
		if (sysUser != null) {
			// The user is reloaded by username so the page shows current stored data instead of
			// the copy saved in the session at login.
			sysUser = userService.findUserByUsername(sysUser.getUsername());
			modelMap.put("user", sysUser);
		}

		return "/user/info";
	}

	@GetMapping("/apply")
	public String apply(HttpServletRequest request, RedirectAttributes redirectAttributes) {

		String nonce = request.getParameter("nonce");
		// When an order matches the nonce, its id goes to index as a flash attribute; with no
		// match, index opens without one.
		Order order = orderService.getOrderByNonce(nonce);
		if (order != null) {
			redirectAttributes.addFlashAttribute("orderId", order.getId());
		}

		return redirectTo("/user/index");
	}

	@PostMapping("/changePhone")
	@ResponseBody
	@LoggerAspect
	@OperationAspect(operation = "修改手机号", role = "USER")
	public Result changePhone(ModelMap modelMap, HttpServletRequest request) {

		try {
			// Without a session user, user.getUsername() throws and the catch returns an error
			// Result.
			SysUser user = (SysUser) request.getSession().getAttribute(SESSION_USER);
			user = userService.findUserByUsername(user.getUsername());

			String cellphone = request.getParameter("cellphone");
			if (StringUtils.isEmpty(cellphone)) {
				return Result.error("手机号为空");
			}
			if (cellphone.equals(user.getCellphone())) {
				return Result.error("手机号与原手机号相同");
			}

			String challenge = request.getParameter("challenge");
			// The SMS code is looked up under the new cellphone, so it must have been sent to the
			// new number with the modify-cellphone type.
			String key = new StringBuilder().append(GlobalConstants.TYPE_MODIFY_CELLPHONE).append("-").append(cellphone).toString();
			String random = (String) CacheUtil.cache.getIfPresent(key);
			if (StringUtils.isEmpty(random) || !random.equals(challenge)) {
				return Result.error("短信验证码错误");
			}

			// The new number must not belong to any account, this one included.
			SysUser u = userService.findUserByCellphone(cellphone);
			if (u != null) {
				return Result.error("手机号已存在");
			}

			// The account is reloaded by its current cellphone before the new number is set and
			// saved.
			user = userService.findUserByCellphone(user.getCellphone());

			user.setCellphone(cellphone);
			userService.modifyUser(user);
			return Result.success();
		} catch (Exception e) {
			logger.error("/user/changePhone/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}

	@PostMapping("/changePassword")
	@ResponseBody
	@LoggerAspect
	@OperationAspect(operation = "修改密码", role = "USER")
	public Result changePassword(ModelMap modelMap, HttpServletRequest request) {
		try {
			String password = request.getParameter("password");
			String newpassword = request.getParameter("newpassword");
			if (StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(newpassword)) {
				SysUser sysUser = (SysUser) request.getSession().getAttribute(SESSION_USER);
				if (sysUser != null) {
					sysUser = userService.findUserByUsername(sysUser.getUsername());
					if (sysUser != null) {
						// The old password's digest must match the stored digest before the new
						// digest replaces it.
						String pwd = Asn1Util.sm3Digest(password);
						if (!pwd.equals(sysUser.getPassword())) {
							return Result.error("原密码错误");
						}
						String newPwd = Asn1Util.sm3Digest(newpassword);
						sysUser.setPassword(newPwd);
						userService.modifyUser(sysUser);
						return Result.success();
					}
				}
				// Reached both when there is no session user and when the session user is no
				// longer found by username.
				return Result.error("用户不存在");
			} else {
				return Result.error("请填写完整的信息");
			}
		} catch (Exception e) {
			logger.error("/user/changePassword/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}

	@PostMapping("/checkUsername")
	@ResponseBody
	public Result checkUsername(ModelMap modelMap, HttpServletRequest request) {
		try {
			String username = request.getParameter("username");
			// Success means the username is free, the same check register runs before creating a
			// user.
			SysUser sysUser = userService.findUserByUsername(username);
			if (sysUser != null) {
				return Result.error("用户名已存在");
			}
			return Result.success();
		} catch (Exception e) {
			logger.error("/user/checkUsername/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}

	@PostMapping("/checkCellphone")
	@ResponseBody
	public Result checkCellphone(ModelMap modelMap, HttpServletRequest request) {
		try {
			String cellphone = request.getParameter("cellphone");
			// Success means no account uses this cellphone yet.
			SysUser sysUser = userService.findUserByCellphone(cellphone);
			if (sysUser != null) {
				return Result.error("手机号已存在");
			}
			return Result.success();
		} catch (Exception e) {
			logger.error("/user/checkCellphone/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}
}
