/*
 * Two optional list filters with plain accessors.
 */
package cn.com.ixvolio.ccms.vo;

/**
 * Filters of the order and endorsement lists.
 */
public class QueryVo {

    /**
     * Both fields are reference types, so either filter can be left null.
     */
    private Integer userId;
    private String endorserCert;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getEndorserCert() {
        return endorserCert;
    }

    public void setEndorserCert(String endorserCert) {
        this.endorserCert = endorserCert;
    }

}
