package cn.com.ixvolio.ccms.vo;

import java.util.Date;

/**
 * An endorsement row as UserMapper's given SQL selects and filters it; MyBatis reads and writes
 * its fields directly, as no code calls accessors on it.
 */
public class EndorserVo {

    /**
     * MyBatis maps by field name, so these names must match the column aliases of the select.
     */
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
}
