/*
 * Serves the calls that a front-end SDK and a scanning client make during a QR-code endorsement.
 * getApplyInfo and getAuthInfo build a key-sorted JSON payload from a stored endorsement and the
 * enabled OID records, then have the remote PCS service sign it. endorser checks a PKCS#7 through
 * SVS and moves the endorsement and its order to the endorsed state. revoke checks a PKCS#1
 * signature against the stored endorser certificate and marks both records revoked. State passes
 * between requests through the shared CacheUtil.cache under key prefixes: login writes
 * LOGIN_PREFIX entries, which checkLogin polls and doLogin consumes, and revoke writes
 * CHECK_REVOKE_PREFIX entries, which checkRevoke consumes once.
 */
package cn.com.ixvolio.ccms.controller;

import cn.com.ixvolio.ccms.aspect.LoggerAspect;
import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.config.PCSConfig;
import cn.com.ixvolio.ccms.config.RAConfig;
import cn.com.ixvolio.ccms.config.SVSConfig;
import cn.com.ixvolio.ccms.config.SmsConfig;
import cn.com.ixvolio.ccms.entity.ClientRequest;
import cn.com.ixvolio.ccms.entity.Endorsement;
import cn.com.ixvolio.ccms.entity.OID;
import cn.com.ixvolio.ccms.entity.Order;
import cn.com.ixvolio.ccms.entity.SysParam;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.service.EndorserService;
import cn.com.ixvolio.ccms.service.OIDService;
import cn.com.ixvolio.ccms.service.OrderService;
import cn.com.ixvolio.ccms.service.SysParamService;
import cn.com.ixvolio.ccms.service.UserService;
import cn.com.ixvolio.ccms.utils.Asn1Util;
import cn.com.ixvolio.ccms.utils.CacheUtil;
import cn.com.ixvolio.ccms.utils.DateUtil;
import cn.com.ixvolio.ccms.utils.SmsUtil;
import cn.com.ixvolio.ccms.web.Result;
import cn.com.ixvolio.jcee.common.impl.pkcs7.PKCS7Signature;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.impl.utils.DNStringUtil;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syan.netonej.http.client.PCSClient;
import com.syan.netonej.http.client.SVSClient;
import com.syan.netonej.http.entity.NetonePCS;
import com.syan.netonej.http.entity.NetoneSVS;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 应用系统接口
 */
@Controller
@RequestMapping("/ext")
public class ExtController extends BaseController{

	private static final Logger logger = LoggerFactory.getLogger(ExtController.class);
	
	@Autowired
	private EndorserService endorserService;
	
	@Autowired
	private OrderService orderService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private SysParamService sysParamService;
	
	@Autowired
	private OIDService oidService;
	
	/**
	 * 接口功能：前置机sdk生成二维码时调用次接口返回授权信息与摘要信息
	 */
	@PostMapping("/getApplyInfo")
	@ResponseBody
	@LoggerAspect
	public Result getApplyInfo(HttpServletRequest request) throws Exception {
		
		try {
			String nonce = request.getParameter("nonce");
			Order order = orderService.getOrderByNonce(nonce);
			// A missing nonce and an unknown nonce give the same error result. If an order exists
			// but no endorsement does, the getApplyInfo call below throws, and the catch block
			// turns that into an error result.
			if(nonce == null || order == null) {
				return Result.error("\u8bf7\u6c42\u53c2\u6570\u65e0\u6548");
			}
			Endorsement endorsement = endorserService.findByNonce(nonce);
			String applyInfo = endorsement.getApplyInfo();
			// 授权内容：二维码授权申请信息
			TreeMap<String, Object> jsonMap = new Gson().fromJson(applyInfo, TreeMap.class);
			// 数字签名：摘要使用的是申请证书的公钥（公钥的摘要）
			String csr = order.getCsr();
			// The order's CSR is stored as Base64 text and is decoded to DER bytes before it is
			// parsed as PKCS#10.
			PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest(Base64.decodeBase64(csr));
			SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10.getSubjectPublicKeyInfo();
			// getEncoded() returns the DER encoding of the public-key BIT STRING, so the digest
			// covers that encoding and not only the raw key bits.
			byte[] publicKey = subjectPublicKeyInfo.getPublicKeyData().getEncoded();
			// The key's algorithm OID string is passed in so that Asn1Util.makeDigest can choose
			// the hash that goes with the key type.
			byte[] digest = Asn1Util.makeDigest(publicKey, subjectPublicKeyInfo.getAlgorithm().getAlgorithm().getId());
			String b64Digest = Base64.encodeBase64String(digest);
			Map paramMap = new HashMap();
			paramMap.put("enable", GlobalConstants.ENABLE);
			List<OID> oidList = oidService.listOIDByCondition(paramMap);
			// Sorting by ascending id keeps the list order, and so the signed JSON, the same from
			// one call to the next.
			oidList.sort((o1, o2) -> {
				return o1.getId() - o2.getId();
			});
			// A TreeMap serializes its keys in alphabetical order (applyInfo, digest, oidList),
			// and the parsed applyInfo is also a TreeMap. The JSON text, and therefore the bytes
			// that are signed, is the same for the same data.
			Map<String, Object> map = new TreeMap<>();
			map.put("applyInfo", jsonMap);
			map.put("digest", b64Digest);
			map.put("oidList", oidList);
			// key排序
			String str = new GsonBuilder().disableHtmlEscaping().create().toJson(map);
			// PCS receives the UTF-8 bytes as Base64. The response returns the plain string as
			// "data", so the caller can check the signature against exactly those bytes.
			String b64InData = org.apache.commons.codec.binary.Base64.encodeBase64String(str.getBytes("UTF-8"));
			PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
			PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
			// Signs with the key named by the configured kid and password, and returns the
			// signature as Base64.
			NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid", b64InData, "0", null);
			// Only an HTTP 200 status from PCS counts as a successful signature; any other code
			// gives an error result.
			if(netonePCS.getStatusCode() == HttpServletResponse.SC_OK) {
				String signature = netonePCS.getRetBase64String();
				Map<String, Object> retMap = new HashMap();
				retMap.put("data", str);
				retMap.put("signature", signature);
				return Result.success(retMap);
			}else {
				return Result.error("PCS\u7b7e\u540d\u5931\u8d25");
			}
		} catch (Exception e) {
			// Only the message is logged, and the same message is appended to the error result
			// returned to the caller.
			logger.error("/ext/getApplyInfo/ error:" + e.getMessage());
			return Result.error("\u8bf7\u6c42\u5931\u8d25:" + e.getMessage());
		}
	}
	
	/**
	 * 接口功能： 前置机sdk初始化时调用接口返回授权内容
	 */
	@PostMapping("/getAuthInfo")
	@ResponseBody
	@LoggerAspect
	public Result getAuthInfo(HttpServletRequest request) throws Exception {
		
		try {
			String nonce = request.getParameter("nonce");
			// Form decoding turns an unescaped '+' in a Base64 value into a space, for example
			// "ab+c" arrives as "ab c", and this step restores it. A missing parameter throws here
			// and ends up in the catch block.
			nonce = nonce.replaceAll(" ", "+");
			
			// 从缓存中获取废除随机数对应的nonce
			nonce = (String) CacheUtil.cache.getIfPresent(GlobalConstants.REVOKE_PREFIX + nonce);
			// The value from the request is a revoke token, not a nonce. The cache maps
			// REVOKE_PREFIX plus the token to the real nonce. If that entry is missing or has
			// expired, the nonce is null and an error result follows.
			Endorsement endorsement = endorserService.findByNonce(nonce);
			if(nonce == null || endorsement == null) {
				return Result.error("\u83b7\u53d6\u6388\u6743\u4fe1\u606f\u5931\u8d25");
			}
			String authInfo = endorsement.getAuthInfo();
			// 授权内容：二维码授权申请信息
			TreeMap<String, Object> jsonMap = new Gson().fromJson(authInfo, TreeMap.class);
			// The signing path is the same as in getApplyInfo, but the payload holds only authInfo
			// and oidList, with no key digest.
			Map paramMap = new HashMap();
			paramMap.put("enable", GlobalConstants.ENABLE);
			List<OID> oidList = oidService.listOIDByCondition(paramMap);
			oidList.sort((o1, o2) -> {
				return o1.getId() - o2.getId();
			});
			Map<String, Object> map = new TreeMap<>();
			map.put("authInfo", jsonMap);
			map.put("oidList", oidList);
			// key排序
			String str = new GsonBuilder().disableHtmlEscaping().create().toJson(map);
			String b64InData = org.apache.commons.codec.binary.Base64.encodeBase64String(str.getBytes("UTF-8"));
			PCSConfig pcsConfig = GlobalConfig.getPcsConfig();
			PCSClient pcsClient = new PCSClient(pcsConfig.getHost(), pcsConfig.getPort());
			NetonePCS netonePCS = pcsClient.createPKCS1Signature(pcsConfig.getKid(), pcsConfig.getPassword(), "kid", b64InData, "0", null);
			if(netonePCS.getStatusCode() == HttpServletResponse.SC_OK) {
				String signature = netonePCS.getRetBase64String();
				Map<String, Object> retMap = new HashMap();
				retMap.put("data", str);
				retMap.put("signature", signature);
				return Result.success(retMap);
			}else {
				return Result.error("PCS\u7b7e\u540d\u5931\u8d25");
			}
		} catch (Exception e) {
			logger.error("/ext/getAuthInfo/ error:" + e.getMessage());
			return Result.error("\u8bf7\u6c42\u5931\u8d25:" + e.getMessage());
		}
	}
	
	/**
	 * 接口功能：二维码确认接口
	 */
	@PostMapping("/endorser")
	@ResponseBody
	@LoggerAspect
	public Result endorser(HttpServletRequest request, String pkcs7, String challengeCode) throws Exception {
		
		try {
			SVSConfig svsConfig = GlobalConfig.getSvsConfig();
			SVSClient svsClient = new SVSClient(svsConfig.getHost(), svsConfig.getPort());
			// The whole PKCS#7 is checked by SVS before any of its content is read or trusted for
			// lookups.
			NetoneSVS netoneSVS = svsClient.verifyPKCS7(pkcs7);
			int statusCode = netoneSVS.getStatusCode();
			if(statusCode == HttpServletResponse.SC_OK) {
				// Only the first signer entry in the PKCS#7 is used.
				Map pkcs7Info = (Map) PKCS7Signature.getP7Infos(pkcs7, Boolean.TRUE).get(0);
				// The signed nonce bytes are encoded back to Base64 so they match the form in
				// which nonces are stored and looked up.
				String nonce = Base64.encodeBase64String((byte[]) pkcs7Info.get("nonce"));
				
				X509Certificate cert = (X509Certificate) pkcs7Info.get("certificate");
				String b64cert = CertificateConverter.toBase64String(cert);
				String subjectDN = cert.getSubjectDN().getName();
				Map<String, String> map = DNStringUtil.getMapFromDN(subjectDN);
				// The CN of the signer's subject DN is used only as the endorser name in the SMS
				// below.
				String endorserName = map.get("CN");
				
				Endorsement endorsement = endorserService.findByNonce(nonce);
				if(endorsement == null) {
					return Result.error("\u83b7\u53d6\u80cc\u4e66\u4fe1\u606f\u5931\u8d25,nonce:{" + nonce + "}");
				}
				// 判断挑战码是否可用
				if(GlobalConstants.ENDORSEMENT_CREATE != endorsement.getStatus()) {
					return Result.error("\u6311\u6218\u7801\u5df2\u4f7f\u7528");
				}
				// 判断挑战码是否合法
				if(!challengeCode.equals(endorsement.getChallengeCode())) {
					return Result.error("\u6311\u6218\u7801\u9519\u8bef");
				}
				// 判断是否过期
				Timestamp now = new Timestamp(new Date().getTime());
				if(endorsement.getExpiryDate().before(now)) {
					return Result.error("\u4e8c\u7ef4\u7801\u5df2\u8fc7\u671f");
				}
				
				// The certificate validity bounds from the PKCS#7 are trimmed and reformatted by
				// Asn1Util.dateToString, then stored in authInfo, which getAuthInfo later signs
				// and returns.
				String notBefore = Asn1Util.dateToString(((String)pkcs7Info.get("notBefore")).trim());
				String notAfter = Asn1Util.dateToString(((String)pkcs7Info.get("notAfter")).trim());
				String applyInfo = endorsement.getApplyInfo();
				// 授权内容：二维码授权申请信息
				TreeMap<String, Object> jsonMap = new Gson().fromJson(applyInfo, TreeMap.class);
				jsonMap.put("notBefore", notBefore);
				jsonMap.put("notAfter", notAfter);
				String[] reasonOids = (String[]) pkcs7Info.get("reason");
				// authPurpose is set only when at least one reason OID maps to a stored value;
				// otherwise it keeps its existing value.
				List<String> oidValues = oidService.getValueByOID(Arrays.asList(reasonOids));
				if(oidValues.size() > 0) {
					endorsement.setAuthPurpose(oidValues.toString());
				}
				// The OID strings are joined with ", ". For example, ["1.2.3","4.5"] gives
				// "[1.2.3, 4.5]", and removing the brackets leaves "1.2.3, 4.5".
				jsonMap.put("oid", Arrays.asList(reasonOids).toString().replace("[", "").replace("]", ""));
				// authInfo is derived from applyInfo plus the validity dates and OIDs. It is
				// serialized without HTML escaping, so characters such as '<' and '=' stay as they
				// are.
				endorsement.setAuthInfo(new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap));
				endorsement.setPkcs7(pkcs7);
				endorsement.setEndorserCert(b64cert);
				endorsement.setEndorserSubject(subjectDN);
				endorsement.setStatus(GlobalConstants.ENDORSEMENT_ENDORSE);
				endorsement.setEndorseDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));
				// The endorsement is saved first, and the order is updated afterwards in a
				// separate service call.
				endorserService.modifyEndorsement(endorsement);
				
				Order order = orderService.getOrderByNonce(nonce);
				order.setStatus(GlobalConstants.ORDER_ENDORSEMENT);
				orderService.modifyOrder(order);
				
				// 发送短信
				SysUser user = userService.findUserById(order.getUserId());
				// An SMS is sent only when both the order's user and an SMS configuration exist.
				// An exception thrown while sending still reaches the catch block after both
				// records have been saved.
				if(user != null) {
					SmsConfig smsConfig = GlobalConfig.getSmsConfig();
					if(smsConfig != null) {
						SmsUtil smsUtil = new SmsUtil(smsConfig.getProduct(), smsConfig.getDomain(),
								smsConfig.getAccessKey(), smsConfig.getAccessSecret(), smsConfig.getRegionId(), smsConfig.getSignName());
						smsUtil.sendSms(GlobalConstants.TEMPLATE_ENDORSE_MESSAGE, user.getCellphone(), order.getOrderNo(), endorserName);
					}
				}
				
				return Result.success();
			}else {
				return Result.error("SVS\u9a8c\u7b7e\u5931\u8d25");
			}
		} catch (Exception e) {
			logger.error("/ext/endorser/ error:" + e.getMessage());
			// Unlike the two info endpoints, the error result carries the bare exception message.
			return Result.error(e.getMessage());
		}
	}
	
	/**
	 * 接口功能：二维码登录接口
	 */
	@PostMapping("/login")
	@ResponseBody
	@LoggerAspect
	public Result login(HttpServletRequest request, ClientRequest clientRequest) {
		
		try {
			String certificate = clientRequest.getCertificate();
			String signature = clientRequest.getSignature();
			String indata = clientRequest.getIndata();
			
			SVSConfig svsConfig = GlobalConfig.getSvsConfig();
			SVSClient svsClient = new SVSClient(svsConfig.getHost(), svsConfig.getPort());
			// The signature over indata is checked against the certificate that the client sent in
			// the same request.
			NetoneSVS netoneSVS = svsClient.verifyPKCS1(indata, signature, null, "0", certificate, false);
			int statusCode = netoneSVS.getStatusCode();
			
			if(statusCode == HttpServletResponse.SC_OK) {
				// 验签成功，保存扫码的证书
				CacheUtil.cache.put(GlobalConstants.LOGIN_PREFIX + indata, certificate);
				return Result.success();
			}else {
				return Result.error("SVS\u9a8c\u7b7e\u5931\u8d25");
			}
		} catch (Exception e) {
			logger.error("/ext/login/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}
	
	/**
	 * 接口功能：检查二维码是否扫描登录
	 */
	@PostMapping("/checkLogin")
	@ResponseBody
	public synchronized String checkLogin(HttpServletRequest request) {
		
		// synchronized locks the controller instance, so all polling calls run one at a time.
		// Returns "success" or an empty string and leaves the cache entry in place for doLogin.
		String challengeCode = request.getParameter("challengeCode");
		if(CacheUtil.cache.getIfPresent(GlobalConstants.LOGIN_PREFIX + challengeCode) != null){
			return "success";
		}else{
			return "";
		}
	}
	
	/**
	 * 接口功能：登录成功后，保存用户信息到session，并重定向跳转
	 */
	@GetMapping("/doLogin")
	public RedirectView doLogin(HttpServletRequest request, String challengeCode) {
		
		// The certificate is read and then invalidated, so each scanned login can complete doLogin
		// once. If there is no entry, null is stored in the session.
		String cert = (String) CacheUtil.cache.getIfPresent(GlobalConstants.LOGIN_PREFIX + challengeCode);
		CacheUtil.cache.invalidate(GlobalConstants.LOGIN_PREFIX + challengeCode);
		request.getSession().setAttribute(SESSION_ENDORSER, cert);
		// The session id is changed after the endorser attribute is set. The servlet container
		// keeps the attributes under the new id.
		request.changeSessionId();
		RedirectView redirectTarget = new RedirectView();
		// The URL is context-relative, so /user/endorsement is resolved under the application's
		// context path.
		redirectTarget.setContextRelative(true);
		redirectTarget.setUrl("/user/endorsement");
		return redirectTarget;
	}
	
	
	/**
	 * 接口功能：二维码撤销接口
	 */
	@PostMapping("/revoke")
	@ResponseBody
	@LoggerAspect
	public Result revoke(HttpServletRequest request, ClientRequest clientRequest) {
		
		try {
			String signature = clientRequest.getSignature();
			String indata = clientRequest.getIndata();
			// The revoke token in indata must already map to a nonce in the cache. A missing or
			// empty mapping is reported as an expired QR code.
			String nonce = (String) CacheUtil.cache.getIfPresent(GlobalConstants.REVOKE_PREFIX + indata);
			if(StringUtils.isEmpty(nonce)) {
				return Result.error("\u4e8c\u7ef4\u7801\u5df2\u8fc7\u671f");
			}
			Endorsement endorsement = endorserService.findByNonce(nonce);
			if(endorsement == null) {
				return Result.error("\u83b7\u53d6\u80cc\u4e66\u4fe1\u606f\u5931\u8d25,nonce:{" + nonce + "}");
			}
			String certificate = endorsement.getEndorserCert();
				
			SVSConfig svsConfig = GlobalConfig.getSvsConfig();
			SVSClient svsClient = new SVSClient(svsConfig.getHost(), svsConfig.getPort());
			// The signature must verify against the certificate stored when the endorsement was
			// made, not one supplied by the client.
			NetoneSVS netoneSVS = svsClient.verifyPKCS1(indata, signature, null, "0", certificate, false);
			int statusCode = netoneSVS.getStatusCode();
				
			if(statusCode == HttpServletResponse.SC_OK) {
				SysParam sysParam = sysParamService.getSysParamById(GlobalConfig.RA_CONFIG);
				// If the stored value is null, Gson returns null for it. In that case an empty
				// RAConfig is used, which leaves the RA url and identity fields unset.
				RAConfig raConfig = new Gson().fromJson(sysParam.getValue(), RAConfig.class);
				if(raConfig == null) {
					raConfig = new RAConfig();
				}
				String url = raConfig.getUrl();
				String identityCert = raConfig.getIdentityCert();
				String identityPrivateKey = raConfig.getIdentityPrivateKey();
				UniraClientOnlineCrt ucoc = new UniraClientOnlineCrt(url, identityCert, identityPrivateKey);
				Order order = orderService.getOrderByNonce(nonce);
				if(order != null) {
					// The request is rejected as already revoked only when both the order and the
					// endorsement are in their revoked states.
					if(order.getStatus() == GlobalConstants.ORDER_REVOKE && endorsement.getStatus() == GlobalConstants.ENDORSEMENT_REVOKE) {
						return Result.error("\u8be5\u6388\u6743\u5df2\u88ab\u5e9f\u9664");
					}
					// The chain certificate is revoked at the RA only for installed orders. Orders
					// in other states just change local status.
					if(order.getStatus() == GlobalConstants.ORDER_INSTALL) {
						String crt = order.getChainCert();
						UniraResponse uniraResponse = ucoc.revoke(crt);
						if(uniraResponse.isFailed()) {
							// Only the first RA error message is returned.
							return Result.error(uniraResponse.getErrorMessages().get(0).toString());
						}
					}
					order.setStatus(GlobalConstants.ORDER_REVOKE);
					order.setRevokeDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));
					endorsement.setStatus(GlobalConstants.ENDORSEMENT_REVOKE);
					endorsement.setRevokeDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));
					// The order and the endorsement, with their new revoked states and dates, are
					// saved together through a single service call.
					endorserService.revokeEndorsement(order, endorsement);
					// The stored value is the current time in milliseconds, but checkRevoke looks
					// only at whether the entry exists.
					CacheUtil.cache.put(GlobalConstants.CHECK_REVOKE_PREFIX + nonce, System.currentTimeMillis() + "");
					return Result.success();
				}else {
					return Result.error("\u83b7\u53d6\u80cc\u4e66\u4fe1\u606f\u5931\u8d25,nonce:{" + nonce + "}");
				}
			}else {
				return Result.error("SVS\u9a8c\u7b7e\u5931\u8d25");
			}
		} catch (Exception e) {
			logger.error("/ext/revoke/ error:" + e.getMessage());
			return Result.error(e.getMessage());
		}
	}
	
	/**
	 * 接口功能：检查二维码是否已被废除
	 */
	@PostMapping("/checkRevoke")
	@ResponseBody
	public synchronized String checkRevoke(HttpServletRequest request) {
		
		String nonce = request.getParameter("nonce");
		// Only the first poll that finds the entry sees "success", because the entry is removed
		// right away; later polls get an empty string.
		if(CacheUtil.cache.getIfPresent(GlobalConstants.CHECK_REVOKE_PREFIX + nonce) != null){
			CacheUtil.cache.invalidate(GlobalConstants.CHECK_REVOKE_PREFIX + nonce);
			return "success";
		}else{
			return "";
		}
	}
	
}
