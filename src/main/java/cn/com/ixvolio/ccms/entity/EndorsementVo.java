package cn.com.ixvolio.ccms.entity;

import java.sql.Timestamp;

/**
 * A row of the endorser's list: an endorsement with its order.
 */
public class EndorsementVo {

    private Integer id;
    private Integer orderId;
    private String orderNo;
    private String nonce;
    private Integer status;
    private String applyInfo;
    private String authInfo;
    private String applyPurpose;
    private String authPurpose;
    private String endorserSubject;
    private Timestamp createDate;
    private Timestamp endorseDate;
    private Timestamp revokeDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getEndorserSubject() {
        return endorserSubject;
    }

    public void setEndorserSubject(String endorserSubject) {
        this.endorserSubject = endorserSubject;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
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
