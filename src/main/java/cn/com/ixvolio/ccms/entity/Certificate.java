/*
 * A mutable bean of display values for one certificate. It holds the issuer and subject text,
 * serial, validity dates, key algorithm and length, fingerprint, key usage, extended usages, both
 * key identifiers and the CA flag, all set one by one through setters.
 */
package cn.com.ixvolio.ccms.entity;

import java.util.Date;
import java.util.List;

/**
 * Display view of an X.509 certificate, filled by UserService.getCert.
 */
public class Certificate {

    private String issue;
    private String subject;
    private String serial;
    /**
     * The setters for both dates store the Date object they are given, not a copy, so a caller
     * that later changes that Date changes this view too.
     */
    private Date notBefore;
    private Date notAfter;
    private String algo;
    /**
     * A primitive int, so a key whose length was never set shows as 0.
     */
    private int keyLength;
    private String finger;
    private String keyUsage;
    /**
     * Stored and returned as the same list object; it stays null, not empty, when no extended
     * usages were set.
     */
    private List<String> extUsageList;
    private String authorityKeyIdentifier;
    private String subjectKeyIdentifier;
    /**
     * The field is named in capitals and its accessor is getCA rather than isCA; as a primitive it
     * reads false until setCA is called.
     */
    private boolean CA;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public String getAlgo() {
        return algo;
    }

    public void setAlgo(String algo) {
        this.algo = algo;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public String getFinger() {
        return finger;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public List<String> getExtUsageList() {
        return extUsageList;
    }

    public void setExtUsageList(List<String> extUsageList) {
        this.extUsageList = extUsageList;
    }

    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
        this.authorityKeyIdentifier = authorityKeyIdentifier;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public boolean getCA() {
        return CA;
    }

    public void setCA(boolean CA) {
        this.CA = CA;
    }

}
