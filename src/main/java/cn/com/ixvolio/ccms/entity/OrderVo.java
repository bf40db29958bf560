/*
 * Carries an authorization order together with its endorser and applicant details for display, and
 * UserMapper.getOrder returns lists of it. Most members are plain getters and setters over wrapper
 * and String fields. The one computed member decodes the Base64 chain certificate through
 * CertificateConverter and returns its subject name. Authorization periods, OID sets and purposes
 * are held as raw strings, alongside a typed list of OID objects.
 */
package cn.com.ixvolio.ccms.entity;

import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public class OrderVo {
	// 授权关系ID
	private Integer orderId;
	// 授权关系编号
	private String orderNo;
	// 用户ID
	private Integer userId;
	// 证书序列号
	private String serialNumber;
	// 链标识证书（BASE64编码）
	private String chainCert;
	// 链标识证书主题
	private String chainCertSubject;
	// 证书状态
	private Integer estatus;
	// 状态
	private Integer ostatus;
	// 身份持有者ID
	private Integer eid;
	// 政务信息ID
	private Integer oid;
	
	// 政务信息
	private String applyInfo;
	// 委托人数字签名
	private String pkcs7;
	// 委托人证书
	private String endorserCert;
	// 委托人证书主题
	private String endorserSubject;
	// 委托人签名流水号
	private String nonce;
	
	// 申请人姓名
	private String name;
	// 申请人身份证号
	private String idno;
	// 单位统一社会信用代码
	private String code;
	// 时间
	private String time;
	
	// 申请人身份信息
	private List<OID> oidList;
	// 申请人身份信息
	private String applyOIDs;
	// 申请人授权开始时间
	private String applyNotBefore;
	// 申请人授权结束时间
	private String applyNotAfter;	
	// 委托人授权信息
	private String authOIDs;
	// 委托人授权开始时间
	private String authNotBefore;
	// 委托人授权结束时间
	private String authNotAfter;
	// 申请人授权目的
	private String applyPurpose;
	// 委托人授权目的
	private String authPurpose;
	
	/**
	 * Integer wrappers rather than ints let these ids and statuses stay null when a query leaves
	 * them unfilled.
	 */
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	/**
	 * The setter does not check the Base64 text; a bad value only surfaces later, when
	 * getChainCertSubject fails to decode it and returns null.
	 */
	public String getChainCert() {
		return chainCert;
	}
	public void setChainCert(String chainCert) {
		this.chainCert = chainCert;
	}
	public Integer getEstatus() {
		return estatus;
	}
	public void setEstatus(Integer estatus) {
		this.estatus = estatus;
	}
	public Integer getOstatus() {
		return ostatus;
	}
	public void setOstatus(Integer ostatus) {
		this.ostatus = ostatus;
	}
	public Integer getEid() {
		return eid;
	}
	public void setEid(Integer eid) {
		this.eid = eid;
	}
	public Integer getOid() {
		return oid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public String getApplyInfo() {
		return applyInfo;
	}
	public void setApplyInfo(String applyInfo) {
		this.applyInfo = applyInfo;
	}
	public String getPkcs7() {
		return pkcs7;
	}
	public void setPkcs7(String pkcs7) {
		this.pkcs7 = pkcs7;
	}
	public String getEndorserCert() {
		return endorserCert;
	}
	public void setEndorserCert(String endorserCert) {
		this.endorserCert = endorserCert;
	}
	public String getEndorserSubject() {
		return endorserSubject;
	}
	public void setEndorserSubject(String endorserSubject) {
		this.endorserSubject = endorserSubject;
	}
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdno() {
		return idno;
	}
	public void setIdno(String idno) {
		this.idno = idno;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * The list is stored and returned by reference, so changes a caller makes to it are seen by
	 * every holder of this object.
	 */
	public List<OID> getOidList() {
		return oidList;
	}
	public void setOidList(List<OID> oidList) {
		this.oidList = oidList;
	}
	/**
	 * The subject is always derived from chainCert, and the chainCertSubject field is never read.
	 * Returns null when chainCert is null or cannot be decoded.
	 */
	public String getChainCertSubject() {
		if(chainCert!=null) {
			X509Certificate cert = null;
			try {
				// If decoding throws, the trace is printed and null is returned.
				cert = CertificateConverter.fromBase64(chainCert);
			} catch (CertificateException e) {
				e.printStackTrace();
				return null;
			}
			// getSubjectDN().getName() gives the subject distinguished name as text; nothing is
			// cached, so every call parses chainCert again.
			return cert.getSubjectDN().getName();
		}
		return null;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getApplyOIDs() {
		return applyOIDs;
	}
	public void setApplyOIDs(String applyOIDs) {
		this.applyOIDs = applyOIDs;
	}
	/**
	 * The period bounds are plain strings, so no date parsing or ordering check happens in this
	 * class.
	 */
	public String getApplyNotBefore() {
		return applyNotBefore;
	}
	public void setApplyNotBefore(String applyNotBefore) {
		this.applyNotBefore = applyNotBefore;
	}
	public String getApplyNotAfter() {
		return applyNotAfter;
	}
	public void setApplyNotAfter(String applyNotAfter) {
		this.applyNotAfter = applyNotAfter;
	}
	public String getAuthOIDs() {
		return authOIDs;
	}
	public void setAuthOIDs(String authOIDs) {
		this.authOIDs = authOIDs;
	}
	public String getAuthNotBefore() {
		return authNotBefore;
	}
	public void setAuthNotBefore(String authNotBefore) {
		this.authNotBefore = authNotBefore;
	}
	public String getAuthNotAfter() {
		return authNotAfter;
	}
	public void setAuthNotAfter(String authNotAfter) {
		this.authNotAfter = authNotAfter;
	}
	public String getApplyPurpose() {
		return applyPurpose;
	}
	public void setApplyPurpose(String applyPurpose) {
		this.applyPurpose = applyPurpose;
	}
	public String getAuthPurpose() {
		return authPurpose;
	}
	public void setAuthPurpose(String authPurpose) {
		this.authPurpose = authPurpose;
	}
}
