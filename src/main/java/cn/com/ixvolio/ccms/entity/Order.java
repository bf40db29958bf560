/*
 * One chain-certificate application. It carries two identifiers, the numeric id and the string
 * order number, plus the owning user id, serial number, client id, CSR, token info, issued chain
 * certificate, status and three timestamps. Every field is a boxed or reference type, so each can
 * be left null.
 */
package cn.com.ixvolio.ccms.entity;

import java.sql.Timestamp;

/**
 * An application for a chain certificate. Unset fields stay null so that modifyOrder changes only
 * the fields a caller set.
 */
public class Order {

    private Integer id;
    private String orderNo;
    /**
     * An Integer, the same type as SysUser's id.
     */
    private Integer userId;
    private String serialNumber;
    private String clientId;
    /**
     * Kept as the string it was set with; nothing here checks its encoding or format.
     */
    private String csr;
    private String tokenInfo;
    private String chainCert;
    /**
     * Boxed so that null means unset rather than 0; a caller changing an order's state must set
     * this field itself.
     */
    private Integer status;
    /**
     * The three dates are java.sql.Timestamp; DateUtil converts them to and from LocalDateTime.
     */
    private Timestamp createDate;
    private Timestamp installDate;
    /**
     * Null until set, so it can stand for an order that was never revoked.
     */
    private Timestamp revokeDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public String getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(String tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public String getChainCert() {
        return chainCert;
    }

    public void setChainCert(String chainCert) {
        this.chainCert = chainCert;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Timestamp installDate) {
        this.installDate = installDate;
    }

    public Timestamp getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(Timestamp revokeDate) {
        this.revokeDate = revokeDate;
    }

}
