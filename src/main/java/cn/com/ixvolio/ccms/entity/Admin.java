/*
 * Holds one admin account: a boxed id, a primitive role id, the certificate and its serial number,
 * with plain accessors and no checks.
 */
package cn.com.ixvolio.ccms.entity;

/**
 * An administrator (role 1) or auditor (role 2), identified by certificate serial number.
 */
public class Admin {

    private Integer id;
    /**
     * A primitive int, so an admin whose role was never set reads as 0, which is neither of the
     * two roles named above.
     */
    private int roleId;
    private String certificate;
    private String certificatesn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificatesn() {
        return certificatesn;
    }

    public void setCertificatesn(String certificatesn) {
        this.certificatesn = certificatesn;
    }

}
