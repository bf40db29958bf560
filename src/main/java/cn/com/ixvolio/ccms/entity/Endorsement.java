/*
 * Holds one endorsement record: the ids linking it to an order, the apply and authorization texts,
 * the challenge code, nonce and signature image, the endorser's PKCS#7 signature and certificate,
 * a status code and four timestamps. It is a plain bean of getters and setters with no logic of
 * its own. EndorserMapper reads and writes it, finding rows by nonce or by order id, creating new
 * ones and modifying existing ones.
 */
package cn.com.ixvolio.ccms.entity;

import java.sql.Timestamp;

public class Endorsement {
	/**
	 * id, orderId and status are primitive ints, so an unset value reads as 0 rather than null.
	 */
	private int id;
	// 授权关系ID
	private int orderId;
	// 政务信息
	private String applyInfo;
	// 授权关系信息
	private String authInfo;
	// 申请人授权目的（文本）
	private String applyPurpose;
	// 委托人授权目的（文本）
	private String authPurpose;
	// 挑战码
	private String challengeCode;
	// 签名底图
	private String baseimg;
	// 交互码
	private String nonce;
	// 委托人签名
	private String pkcs7;
	// 委托人证书
	private String endorserCert;
	// 委托人证书主题
	private String endorserSubject;
	// 状态
	private int status;
	// 授权操作发起时间
	private Timestamp createDate;
	// 动态码过期时间
	private Timestamp expiryDate;
	// 委托人签名时间
	private Timestamp endorseDate;
	// 授权撤销时间
	private Timestamp revokeDate;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getApplyInfo() {
		return applyInfo;
	}
	public void setApplyInfo(String applyInfo) {
		this.applyInfo = applyInfo;
	}
	public String getAuthInfo() {
		return authInfo;
	}
	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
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
	public String getChallengeCode() {
		return challengeCode;
	}
	public void setChallengeCode(String challengeCode) {
		this.challengeCode = challengeCode;
	}
	public String getBaseimg() {
		return baseimg;
	}
	public void setBaseimg(String baseimg) {
		this.baseimg = baseimg;
	}
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	/**
	 * The signature is kept as a String exactly as set; nothing here parses or checks it.
	 */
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Timestamp getCreateDate() {
		return createDate;
	}
	/**
	 * Each Timestamp setter keeps the caller's object rather than a copy, so later changes to that
	 * object show through here; all four dates stay null until set.
	 */
	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}
	public Timestamp getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}
	public Timestamp getEndorseDate() {
		return endorseDate;
	}
	public void setEndorseDate(Timestamp endorseDate) {
		this.endorseDate = endorseDate;
	}
	public Timestamp getRevokeDate() {
		return revokeDate;
	}
	public void setRevokeDate(Timestamp revokeDate) {
		this.revokeDate = revokeDate;
	}	
}
