package cn.com.ixvolio.ccms.vo;

import java.util.Date;

/**
 * An endorsement row as UserMapper's given SQL selects and filters it.
 */
public class EndorserVo {

    private Integer id;
    private String name;
    private String idno;
    private Date beginDate;
    private Date endDate;
    private String purpose;
    private String chainCert;
    private String endorser;
    private String chainCertSubject;
    private String endorserSubject;
    private String serialNumber;
    private Integer status;
    private Integer userId;
    private String endorserSn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getChainCert() {
        return chainCert;
    }

    public void setChainCert(String chainCert) {
        this.chainCert = chainCert;
    }

    public String getEndorser() {
        return endorser;
    }

    public void setEndorser(String endorser) {
        this.endorser = endorser;
    }

    public String getChainCertSubject() {
        return chainCertSubject;
    }

    public void setChainCertSubject(String chainCertSubject) {
        this.chainCertSubject = chainCertSubject;
    }

    public String getEndorserSubject() {
        return endorserSubject;
    }

    public void setEndorserSubject(String endorserSubject) {
        this.endorserSubject = endorserSubject;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getEndorserSn() {
        return endorserSn;
    }

    public void setEndorserSn(String endorserSn) {
        this.endorserSn = endorserSn;
    }

}
